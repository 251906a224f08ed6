/* Stand-in for the vendor's game SDK: a listener of its answers. */
package cn.uc.gamesdk.sa.iface.open;

public interface UCCallbackListener<T> {

	void callback(int statusCode, T data);
}
