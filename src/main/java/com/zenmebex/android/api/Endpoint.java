/*
 * Sends blocking OkHttp requests to one API server. request() maps each URI onto the base URL. get
 * adds an optional If-None-Match header and post sends a JSON body. The caller must close the
 * returned Response.
 */
package com.zenmebex.android.api;

import java.io.IOException;
import java.net.URI;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The API server at a base URL. A relative URI is resolved against the base URL; an absolute one,
 * such as a link on the API host, keeps only its path and query.
 */
public class Endpoint {
	/**
	 * One client shared by every endpoint, so they all use its connection pool.
	 */
	static final OkHttpClient CLIENT = new OkHttpClient();
	static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	final HttpUrl baseUrl;

	public Endpoint(String baseUrl) {
		this.baseUrl = HttpUrl.get(baseUrl);
	}

	Request.Builder request(URI uri) {
		String path = uri.getRawPath().replaceFirst("^/", "");
		return new Request.Builder().url(baseUrl.resolve(uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery()));
	}

	public Response get(URI uri) throws IOException {
		return get(uri, null);
	}

	/**
	 * A conditional GET when an ETag is given: the server answers 304 while it still matches.
	 */
	public Response get(URI uri, String eTag) throws IOException {
		Request.Builder request = request(uri);
		if (eTag != null) {
			request.header("If-None-Match", eTag);
		}
		return CLIENT.newCall(request.build()).execute();
	}

	public Response post(URI uri, String json) throws IOException {
		return CLIENT.newCall(request(uri).post(RequestBody.create(JSON, json)).build()).execute();
	}

}
