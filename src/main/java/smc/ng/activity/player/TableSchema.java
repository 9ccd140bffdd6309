/*
 * Picks a channel's live list for clarity 1 or its rewind list for clarity 2. A null channel, any
 * other clarity, or an absent or empty list all give null.
 */
package smc.ng.activity.player;

import java.util.List;
import java.util.Map;

import smc.ng.data.pojo.BroadcastChannel;

/**
 * 频道的播放源表：清晰度 1 为直播源，2 为回看源（名为“回看”）
 */
public class TableSchema {

	/** 频道没有该类源时返回 null */
	public static List<Map<String, String>> toSources(BroadcastChannel channel, int clarity) {
		List<Map<String, String>> sources = null;
		if (channel != null) {
			sources = 1 == clarity ? channel.getLiveSources() : 2 == clarity ? channel.getRewindSources() : null;
		}
		return sources == null || sources.isEmpty() ? null : sources;
	}
}
