/*
 * Stand-in for the API SDK's request-body invoker: POSTs the JSON body to the gateway address
 * plus the URI, with the app id as the X-User-App-Id header, and parses the JSON reply. The
 * address is gateway.url in sdk-config.properties, in the folder the system property
 * sdk.config.folder.path names; a system property gateway.url overrides it.
 */
package com.icbc.apip.invoker;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class RequestBodyInvoker {
	private final CloseableHttpClient client;
	private String uri;
	private String userAppId;
	private String requestBody;

	RequestBodyInvoker(CloseableHttpClient client) {
		this.client = client;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setUserAppId(String userAppId) {
		this.userAppId = userAppId;
	}

	public void setRequestBodyParam(String requestBody) {
		this.requestBody = requestBody;
	}

	public Map<String, Object> syncInvoke() throws IOException {
		HttpPost post = new HttpPost(gatewayUrl() + uri);
		if (userAppId != null)
			post.setHeader("X-User-App-Id", userAppId);
		post.setEntity(new StringEntity(requestBody, ContentType.APPLICATION_JSON));
		try (CloseableHttpResponse response = client.execute(post)) {
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (response.getStatusLine().getStatusCode() != 200)
				throw new IOException("gateway answered " + response.getStatusLine() + ": " + body);
			return new ObjectMapper().readValue(body, new TypeReference<Map<String, Object>>() {
			});
		}
	}

	private static String gatewayUrl() throws IOException {
		String url = System.getProperty("gateway.url");
		if (url != null)
			return url;
		Properties sdk = new Properties();
		try (InputStream in = new FileInputStream(
				new File(System.getProperty("sdk.config.folder.path"), "sdk-config.properties"))) {
			sdk.load(in);
		}
		return sdk.getProperty("gateway.url");
	}
}
