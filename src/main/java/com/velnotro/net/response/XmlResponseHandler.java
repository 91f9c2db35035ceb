/*
 * Parses an XML reply into a TextResponse. Its text and message come from the values
 * ApiClient.getTagValue reads for the "Retval" and "MESSAGE" tags. There is no server status field
 * to check, so any body that parses counts as success with code 1. Parse errors are reported
 * through the incoming ApiResponse as code 999 with the exception message.
 */
package com.velnotro.net.response;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import com.velnotro.sdk.AccountSdk;
import com.velnotro.request.ResponseCallbacks.RequestListener;
import com.velnotro.request.ResponseCallbacks.TextResultCallback;
import com.velnotro.response.ApiResponse;
import com.velnotro.response.TextResponse;

final class XmlResponseHandler implements RequestListener {
	private final TextResultCallback callback;
	
	XmlResponseHandler(TextResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void failure(ApiResponse response) {
		AccountSdk.log(response.message);
		if (callback != null)
			callback.onResult(response);
	}

	@Override
	public final void success(ApiResponse response) {
		try {
			AccountSdk.log(response.message);
			
			TextResponse data = new TextResponse();

			{
				// A new factory and builder are created for every reply, so no parser state is
				// shared between calls.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// external entities in the response are never loaded
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response.message));
				Document doc = builder.parse(is);
				
				// Code is set to 1 only after parse returns; malformed XML throws before this
				// point and goes to the catch.
				data.code = 1;
				data.text = ApiClient.getTagValue(doc, "Retval");
				data.message = ApiClient.getTagValue(doc, "MESSAGE");
			}

			if (callback != null)
				callback.onResult(data);
		} catch (Exception e) {
			e.printStackTrace();
			response.code = 999;
			response.message = e.getMessage();
			if (callback != null)
				callback.onResult(response);
		}
	}
}
