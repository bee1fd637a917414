/*
 * Declares the operations a device projector offers: starting playback from a raw source or from
 * ProjectionArguments, querying duration, position, play state and media info, seeking, stopping,
 * and playlist moves. Each returns an int status.
 */
package com.baidu.roocore.projector;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;

public interface IProjector {

	int projection(String source, String mimeType,
	               String videoId, MediaPlayer.LaunchListener listener);

	int projection(ProjectionArguments args, MediaPlayer.LaunchListener listener);

	int getPosition(MediaControl.DurationListener durationListener,
	                MediaControl.PositionListener positionListener, MediaControl.PlayStateListener playStateListener);

	int seek(long position);

	int stopProjection(ResponseListener listener);

	int getMediaInfo(MediaPlayer.MediaInfoListener listener);

	int next();

	int setNextUri(String url);
}
