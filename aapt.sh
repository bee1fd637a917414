#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aar*, puts their classes on the
# class paths and builds R (for the app, roocore and each AAR's package) and the resource package with aapt.
set -e
for a in target/aar/*.aar target/aar-test/*.aar; do
  d=target/aar/$(basename "$a" .aar); out=target/classes
  case $a in target/aar-test/*) [ -f "target/aar/$(basename "$a")" ] && continue; out=target/test-classes;; esac
  mkdir -p "$d" "$out"; unzip -qo "$a" -d "$d"; unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
done
pkgs=com.baidu.roocore
for d in target/aar/*/; do
  [ -d "$d/res" ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $(for d in target/aar/*/res; do printf -- '-S %s ' "$d"; done) \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
