/*
 * Declares the public contract for an auxiliary video view that extends MediaPlayerControl with
 * loading a PolyvVideoVO, toggling reminders, teasers and ads, showing a buffering indicator, and
 * separate release and destroy steps.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.MediaController;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public interface IPolyvAuxiliaryVideoView extends MediaController.MediaPlayerControl {

    void setData(PolyvVideoVO videoVO);

    void playNext();

    void runPauseAdvert();

    void hide();

    void setOpenRemind(boolean openRemind, int remindTime);

    void setOpenTeaser(boolean openTeaser);

    void setOpenAd(boolean openAd);

    void setPlayerBufferingIndicator(@NonNull View playerBufferingIndicator);

    void release();

    void destroy();

    void setLoadTimeoutSecond(int loadTimeoutSecond);

    boolean setCustomTeaser(String filePath, int loadTimeoutSecond);

}
