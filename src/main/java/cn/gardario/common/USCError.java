package cn.gardario.common;

/**
 * Error reported by the recognition engines; a null USCError means success.
 */
public class USCError {

	public int code;
	public String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "USCError [code=" + code + ", msg=" + msg + "]";
	}
}
