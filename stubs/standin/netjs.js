/* Stand-in for the update server's "netjs" (CatalogueServer serves it): WebActivity injects it into a
   site's pages. It shows the page's title in the app and puts a cast button on each video of the page;
   the button casts the video by android.startProjection(url, title), and a video whose address the
   page hides (a blob) by the playlist the app saw the page load under its title (getCorresponUrl).
   The app injects it as a javascript: URL, which loses its line ends and decodes escapes: block
   comments only, a ";" after every statement, and no percent sign. */
(function () {
    if (!window.android || window.rooNetjs) {
        return;
    }
    window.rooNetjs = true;
    var title = '';
    var videos = [];

    function source(video) {
        var inner = video.querySelector('source');
        var url = video.currentSrc || video.src || (inner ? inner.src : '');
        if (!url || url.indexOf('blob:') == 0) {
            url = android.getCorresponUrl(document.title);
        }
        return url || null;
    }

    function button(video) {
        var cast = document.createElement('div');
        cast.textContent = '\u6295\u5c4f';
        cast.style.cssText = 'position:absolute;z-index:2147483647;padding:4px 12px;border-radius:4px;'
            + 'background:rgb(47,128,237);color:white;font-size:14px;';
        cast.onclick = function (event) {
            event.preventDefault();
            event.stopPropagation();
            video.pause();
            android.startProjection(source(video), document.title);
        };
        document.body.appendChild(cast);
        return cast;
    }

    function scan() {
        if (document.title && document.title != title) {
            title = document.title;
            android.setWebTitle(title);
        }
        var found = document.getElementsByTagName('video');
        for (var i = 0; i < found.length; i++) {
            if (!found[i].rooCast) {
                found[i].rooCast = button(found[i]);
                videos.push(found[i]);
            }
        }
        for (var j = 0; j < videos.length; j++) {
            var video = videos[j];
            var box = video.getBoundingClientRect();
            video.rooCast.style.display = box.width ? 'block' : 'none';
            video.rooCast.style.left = (box.right + window.pageXOffset - 64) + 'px';
            video.rooCast.style.top = (box.top + window.pageYOffset + 8) + 'px';
        }
    }

    scan();
    setInterval(scan, 1000);
})();
