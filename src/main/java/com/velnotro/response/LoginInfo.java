package com.velnotro.response;

/**
 * 登录信息。
 */
public class LoginInfo extends ApiResponse{

	/** 当前用户id。 */
	public String uid;

	/** 当前用户登录授权码。 */
	public String accessToken;

	/** 当前用户昵称。 */
	public String nickname;

	/** 用户上一次登录所用类型。 */
	public int loginType = 0;
	
}
