package com.velnotro.response;

/**
 * 名称/值对。
 */
public class NameValue {

	/** 参数名。 */
	public String key;

	/** 参数的值。 */
	public String value;

}
