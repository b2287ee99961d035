/*
 * Controls a movie player app through broadcasts. Each command becomes an intent with action
 * controlAction sent to targetPackage, carrying an "action" string extra plus any parameter, such
 * as an episode number, seek time or search keyword. Voice text from search or openActor goes to
 * dispatchVoiceCommand, which tests fixed phrases in a set order and falls back to a search_movie
 * broadcast. Launching and isReady use packageName, which setPackageName can change, while
 * broadcasts always go to targetPackage. needsReset returns true and getWaitTime returns 1000.
 */
package com.android.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

public class YnnVideoController extends VideoController {
	private String logTag = "YingnnVideo";
	private String controlAction = "com.movienn.player.control";
	private String packageName = "com.haiyin.ynnmovie";
	/**
	 * Fixed broadcast destination, independent of packageName.
	 */
	private String targetPackage = "com.haiyin.ynnmovie";
	boolean autoPlay = true;
	long stepMillis = 1000;

	private Context context;

	public YnnVideoController(Context context) {
		this.context = context;
	}

	@Override
	public void setTimeout(long stepMillis) {
		this.stepMillis = stepMillis;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public boolean needsReset() {
		return true;
	}

	@Override
	public void next() {
		MyLog.i(logTag, "nextVideo");
		// TODO: not supported yet.
	}

	@Override
	public void open() {
		MyLog.d(logTag, "openVideo");
		launchPackage(packageName, true);
	}

	@Override
	public void previous() {
		MyLog.i(logTag, "preVideo");
		// TODO: not supported yet.
	}

	public void nextPage() {
		sendAction("next_page");
	}

	public void pausePlayback() {
		sendAction("pause");
	}

	public void playVideo() {
		sendAction("start");
	}

	public void nextEpisode() {
	}

	public void previousEpisode() {
	}

	public void prevPage() {
		sendAction("prev_page");
	}

	public void closePage() {
		sendAction("close_page");
	}

	public void resume() {
		sendAction("start");
	}

	/**
	 * Builds the control broadcast shared by the page, play, pause, close, history, favourites and
	 * all-movies commands; FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the player even
	 * while it is in the stopped state.
	 */
	private void sendAction(String value) {
		MyLog.i(logTag, "open video, package:" + packageName + ",action:" + value);
		Intent startIntent = new Intent();
		startIntent.setPackage(targetPackage);
		startIntent.setAction(controlAction);
		Bundle bundle = new Bundle();
		bundle.putString("action", value);
		startIntent.putExtras(bundle);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(startIntent);
	}

	@Override
	public long getWaitTime() {
		return 1000;
	}

	@Override
	public void setCategory(String query) {
	}

	@Override
	public boolean isReady() {
		return AppInstallChecker.isAppInstalled(context, packageName);
	}

	/**
	 * Direction defaults to forward (type 1) and becomes backward (type 2) when the text contains
	 * 退 or backward. A positive time from parseTimeSeconds triggers a seek and returns true; zero
	 * or a negative time returns false with no broadcast. Text containing 到 or "ward to" goes to
	 * seekTo, everything else to seekWithOffset; for example, a backward request parsed as 30
	 * gives seekWithOffset(2, 30).
	 */
	public boolean seekFromSpeech(String text) {
		int type = 1;

		if (text.contains("退") || text.contains("backward")) {
			type = 2;
		}

		int value = (int) AppInstallChecker.parseTimeSeconds(text);
		if (value > 0) {
			if (text.contains("到") || text.contains("ward to")) {
				seekTo(value);
			} else {
				seekWithOffset(type, value);
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean openActor(String voiceInput) {
		return dispatchVoiceCommand(context, null, voiceInput);
	}

	@Override
	public void setReset(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public boolean search(String packageName, String voiceInput) {
		return dispatchVoiceCommand(context, packageName, voiceInput);
	}

	/**
	 * Sends select_item with the index under num; dispatchVoiceCommand supplies the number it
	 * finds in the spoken text.
	 */
	public void selectEpisode(int index) {
		MyLog.i(logTag, "open video, package:" + packageName + ", index:" + index);
		Intent startIntent = new Intent();
		startIntent.setPackage(targetPackage);
		startIntent.setAction(controlAction);
		Bundle bundle = new Bundle();
		bundle.putString("action", "select_item");
		bundle.putInt("num", index);

		startIntent.putExtras(bundle);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		context.sendBroadcast(startIntent);
	}

	@Override
	public void openVideoApp(boolean play) {
		MyLog.d(logTag, "openVideo");
		launchPackage(packageName, play);
	}

	/**
	 * An empty name returns without doing anything; an absent package makes
	 * getLaunchIntentForPackage return null, and the resulting exception is caught and only
	 * logged.
	 */
	private void launchPackage(String packageName, boolean play) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				return;
			}

			Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startIntent);
			return;

		} catch (Exception e) {
			MyLog.d(logTag, "open video app fail, no video app installed!");
		}
	}

	/**
	 * Branches are tested in order and the first match wins, so an open-app command takes
	 * precedence over every other phrase; some phrases must equal the whole input, while others
	 * only need to end it. The input is not lowercased, so the English filler phrases below match
	 * only in lower case. Every matched command returns true, except the seek branch, which
	 * returns the result of seekFromSpeech.
	 */
	private boolean dispatchVoiceCommand(Context context, String packageName, String voiceInput) {
		if (!TextUtils.isEmpty(voiceInput) && context != null) {
			if (AppInstallChecker.isOpenAppCommand(this.context, voiceInput)) {
				open();
				return true;
			} else if (voiceInput.equals("播放") || voiceInput.equals("开始播放")
					|| voiceInput.equals("继续播放") || voiceInput.equals("全屏播放")) {
				playVideo();
				return true;
			} else if (voiceInput.equals("暂停") || voiceInput.equals("暂停播放")) {
				pausePlayback();
				return true;
			} else if (voiceInput.endsWith("下一集") || voiceInput.endsWith("下一个")) {
				nextEpisode();
				return true;
			} else if (voiceInput.endsWith("上一集") || voiceInput.endsWith("上一个")) {
				previousEpisode();
				return true;
			} else if (voiceInput.endsWith("下一页") || voiceInput.endsWith("翻页")) {
				nextPage();
				return true;
			} else if (voiceInput.endsWith("上一页") || voiceInput.endsWith("前一页")) {
				prevPage();
				return true;
			} else if (voiceInput.equals("退出") || voiceInput.equals("返回")
					|| voiceInput.equals("退出全屏") || voiceInput.equals("退出播放")) {
				closePage();
				return true;
			} else if (voiceInput.equals("打开历史") || voiceInput.equals("打开历史电影")
					|| voiceInput.equals("历史记录") || voiceInput.endsWith("观看记录")) {
				sendAction("open_history");
				return true;
			} else if (voiceInput.equals("打开收藏") || voiceInput.endsWith("收藏记录")
					|| voiceInput.endsWith("我的收藏")) {
				sendAction("open_fav");
				return true;
			} else if (voiceInput.endsWith("全部电影") || voiceInput.endsWith("全部影视")) {
				sendAction("open_all_movie");
				return true;
			} else if (voiceInput.equals("重播") || voiceInput.equals("重新播放")) {
				resume();
				return true;
			} else if ((voiceInput.contains("快进") || voiceInput.contains("快退")
					|| voiceInput.contains("倒退") || voiceInput.contains("后退")
					|| voiceInput.contains("前进") || voiceInput.contains("向前"))
					&& (voiceInput.contains("分") || voiceInput.contains("秒") || voiceInput.contains("小时"))) {

				// Reached only when the text has both a direction word and a time unit; if no
				// positive time is parsed, the method returns false and no search is sent.
				return seekFromSpeech(voiceInput);
			} else {
				// Phrases with 第 and 集 are checked before those with 第 and 个; when no number
				// string is found, the text falls through to the keyword search below.
				if (voiceInput.contains("第") && voiceInput.contains("集")) {
					String select = BaseUtils.getChineseNumberString(voiceInput);
					if (!TextUtils.isEmpty(select)) {
						selectEpisode(BaseUtils.chineseToNumber(select));
						return true;
					}
				} else if (voiceInput.contains("第") && voiceInput.contains("个")) {
					// 第一个
					String select = BaseUtils.getChineseNumberString(voiceInput);
					if (!TextUtils.isEmpty(select)) {
						selectEpisode(BaseUtils.chineseToNumber(select));
						return true;
					}
				}

				voiceInput = AppInstallChecker.removeWord(voiceInput, "我要观看");
				voiceInput = AppInstallChecker.removeWord(voiceInput, "我想观看");
				voiceInput = AppInstallChecker.removeWord(voiceInput, "我要看");
				voiceInput = AppInstallChecker.removeWord(voiceInput, "我想看");
				voiceInput = AppInstallChecker.removeWord(voiceInput, "我要学");
				voiceInput = AppInstallChecker.removeWord(voiceInput, "我想学");
				voiceInput = AppInstallChecker.removeWord(voiceInput, "i want to watch ");
				voiceInput = AppInstallChecker.removeWord(voiceInput, "i want to see ");

				// Fallback: whatever remains after phrase removal is sent as the search_movie
				// keyword; true is returned once the broadcast is sent, and false only if building
				// or sending it throws.
				try {
					MyLog.i(logTag, "open video, package:" + this.packageName + "keyword:" + voiceInput);
					Intent startIntent = new Intent();
					startIntent.setPackage(targetPackage);
					startIntent.setAction(controlAction);
					Bundle bundle = new Bundle();
					bundle.putString("action", "search_movie");
					bundle.putString("keyword", voiceInput);

					startIntent.putExtras(bundle);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

					this.context.sendBroadcast(startIntent);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.e(logTag, MyLog.getStackTraceString(e));
				}
			}
		}

		return false;
	}

	/**
	 * A type of 2 selects fast_backward, any other value fast_forward. The offset arrives in
	 * seconds, as produced by seekFromSpeech, and is multiplied by 1000 for time_ms, so 30 becomes
	 * 30000.
	 */
	public void seekWithOffset(int type, int seekMillis) {
		MyLog.i(logTag, "seek offset, package:" + packageName + ", type:" + type + ", offset:" + seekMillis);
		Intent startIntent = new Intent();
		startIntent.setPackage(targetPackage);
		startIntent.setAction(controlAction);
		Bundle bundle = new Bundle();
		if (type == 2) {
			bundle.putString("action", "fast_backward");
		} else {
			bundle.putString("action", "fast_forward");
		}
		bundle.putInt("time_ms", seekMillis * 1000);

		startIntent.putExtras(bundle);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		context.sendBroadcast(startIntent);
	}

	public void seekTo(int seekMillis) {
		MyLog.i(logTag, "seekto, package:" + packageName + ", offset:" + seekMillis);
	}
}
