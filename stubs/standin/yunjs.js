/* Stand-in for the update server's "yunjs" (CatalogueServer serves it): WebActivity and BDYunWebActivity
   inject it into the cloud drive's pages. On a video page (a video, or a file named by the address's
   path=) it hands the app the video's playlist, the page's address, the file name, and the Referer and
   Cookie to fetch the playlist with: android.startBaiduYunProjection for smooth play, startHDProjection
   for HD. The drive page of the catalogue (isNeedAutoPlay "yes") casts at once, smooth; in the web page
   two buttons on the video let the user choose. A sign-in form is shown to the user
   (currentState "state1"); a shared link's page that asks for its extract code gets android.getCode().
   The same javascript: URL rules as netjs.js hold. */
(function () {
    if (!window.android || window.rooYunjs) {
        return;
    }
    window.rooYunjs = true;
    var auto = android.isNeedAutoPlay() == 'yes';
    var shown = false;
    var cast = false;
    var entered = false;
    var choices = [];

    function file() {
        var path = /[?&]path=([^&]*)/.exec(location.href);
        return path && /\.\w+$/.test(decodeURIComponent(path[1])) ? decodeURIComponent(path[1]) : '';
    }

    function project(video, hd) {
        var src = video ? video.currentSrc || video.src : '';
        var url = file() ? location.origin + '/api/streaming?path=' + encodeURIComponent(file()) + '&type=M3U8_AUTO_480'
            : (/^https?:/.test(src) ? src : null);
        var name = file() ? file().substring(file().lastIndexOf('/') + 1) : document.title;
        var headers = JSON.stringify({Referer: location.href, Cookie: android.getCookies() || document.cookie});
        if (hd) {
            android.startHDProjection(url, location.href, name, headers);
        } else {
            android.startBaiduYunProjection(url, location.href, name, headers);
        }
    }

    function button(video, text, hd, right) {
        var choice = document.createElement('div');
        choice.textContent = text;
        choice.style.cssText = 'position:absolute;z-index:2147483647;padding:4px 12px;border-radius:4px;'
            + 'background:rgb(47,128,237);color:white;font-size:14px;';
        choice.onclick = function (event) {
            event.preventDefault();
            event.stopPropagation();
            video.pause();
            project(video, hd);
        };
        choice.rooVideo = video;
        choice.rooRight = right;
        document.body.appendChild(choice);
        choices.push(choice);
        return choice;
    }

    function enterCode() {
        var code = android.getCode();
        var input = document.querySelector('input[type=text],input:not([type])');
        if (code && input && input.form && !entered) {
            entered = true;
            input.value = code;
            var submit = input.form.querySelector('[type=submit],button');
            if (submit) {
                submit.click();
            } else {
                input.form.submit();
            }
        }
    }

    function scan() {
        var video = document.querySelector('video');
        if (document.querySelector('input[type=password]')) {
            if (!shown) {
                shown = true;
                android.currentState('state1');
            }
        } else if (auto && (video || file())) {
            if (!cast) {
                cast = true;
                android.currentState('state2');
                project(video, false);
            }
        } else if (video && !auto) {
            video.rooChoices = video.rooChoices
                || [button(video, '\u6d41\u7545', false, 128), button(video, '\u9ad8\u6e05', true, 64)];
        } else if (!video) {
            enterCode();
        }
        for (var i = 0; i < choices.length; i++) {
            var box = choices[i].rooVideo.getBoundingClientRect();
            choices[i].style.display = box.width ? 'block' : 'none';
            choices[i].style.left = (box.right + window.pageXOffset - choices[i].rooRight) + 'px';
            choices[i].style.top = (box.top + window.pageYOffset + 8) + 'px';
        }
    }

    scan();
    setInterval(scan, 1000);
})();
