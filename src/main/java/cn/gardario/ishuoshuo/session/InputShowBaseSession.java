package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

public class InputShowBaseSession extends CommBaseSession{

	/**
	 * Package-private constructor: only classes in this package can create it.
	 */
	InputShowBaseSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}
}
