// Stand-in for dkplayer 3.x com.dueeeke.videoplayer.controller.MediaPlayerControl (the player as its controller sees
// it), with the members the app's controller calls.
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {
    void start();

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();

    void retry();

    boolean isPlaying();

    void pause();
}
