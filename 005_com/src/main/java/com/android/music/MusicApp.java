package com.android.music;

/**
 * One music app as MusicControllerBase drives it: the apps override the abstract slots, and the
 * registry's calls reach them through the members below.
 */
public abstract class MusicApp {

	public abstract boolean isAppInstalled(String packageName);

	public abstract void playNext();

	public abstract void playPrevious();

	public abstract boolean handleVoiceCommand(String text);

	public abstract boolean handleTextCommand(String text);

	public abstract boolean handleGeneralCommand(String text);

	public abstract void clearSearch(String searchPackage);

	public abstract void setSearchPackage(String searchPackage);

	public abstract void setPackageName(String packageName);

	public abstract boolean hasPlaybackState();

	public abstract void openApp();

	public boolean hasMusicApp(String packageName) {
		return isAppInstalled(packageName);
	}

	public void nextSong() {
		playNext();
	}

	public void previousSong() {
		playPrevious();
	}

	/** Only an installed app is launched before the text is passed. */
	public boolean needsLaunch() {
		return isAppInstalled(null);
	}

	public boolean openByRawName(String text) {
		return handleVoiceCommand(text);
	}

	public boolean openBySongName(String song) {
		return handleTextCommand(song);
	}

	public boolean openBySingerName(String singer) {
		return handleGeneralCommand(singer);
	}

	/** For apps launched through another package; the apps here launch their own. */
	public void setLaunchPackage(String launchPackage) {
	}

	/** For apps that take the text as a broadcast action; the apps here have their own protocol. */
	public void setAction(String action) {
	}
}
