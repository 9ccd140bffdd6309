// A plain stand-in for the JPush push SDK: the answer to setting the alias and tags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 is success. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
