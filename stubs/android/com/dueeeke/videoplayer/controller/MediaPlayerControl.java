// Stand-in for dkplayer 3.x com.dueeeke.videoplayer.controller.MediaPlayerControl (the player as its controller sees
// it), with the obfuscated member names the app's controller calls.
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {
    /** start */
    void a();

    /** startFullScreen */
    void d();

    /** stopFullScreen */
    void e();

    /** isFullScreen */
    boolean f();

    /** retry */
    void g();

    boolean isPlaying();

    void pause();
}
