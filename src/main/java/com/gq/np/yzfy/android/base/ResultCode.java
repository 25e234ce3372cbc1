/*
 * Integer status codes: 0 and -1 for general success or failure, 64 to 66 for network outcomes.
 */
package com.gq.np.yzfy.android.base;

public class ResultCode {

	public final static int SYSTEM_SUCCESS = 0;
	public final static int SYSTEM_ERROR = -1;
	
	public final static int NETWORK_SUCCESS = 64;
	public final static int NETWORK_ERROR = 65;
	public final static int NETWORK_CONNECT_FAILED = 66;

}
