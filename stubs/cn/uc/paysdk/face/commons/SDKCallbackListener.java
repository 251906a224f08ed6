/* Stand-in for the vendor's pay SDK: a listener of its answers. */
package cn.uc.paysdk.face.commons;

public interface SDKCallbackListener {

	void onSuccessful(int statusCode, Response response);

	void onErrorResponse(SDKError error);
}
