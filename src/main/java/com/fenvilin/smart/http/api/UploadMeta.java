/*
 * Command that posts upload metadata to the file endpoint and parses an UploadMetaResponse.
 * SetRequestData must fill the request first.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.UploadMetaRequest;
import com.fenvilin.smart.http.message.UploadMetaResponse;

public class UploadMeta implements FmsHttpCommand<UploadMetaResponse> {

	private UploadMetaRequest requestData;
	
	/**
	 * Offset and sizes travel as strings unchanged; ondup is forwarded as given, without checks
	 * here.
	 */
	public void SetRequestData(String path, String offset, String file_size,
			String block_size, String ondup){
		requestData = new UploadMetaRequest();
		requestData.setPath(path);
		requestData.setOffset(offset);
		requestData.setFile_size(file_size);
		requestData.setBlock_size(block_size);
		requestData.setOndup(ondup);
	}
	
	@Override
	public UploadMetaResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		return request.ReadResponseContent(request.path("/fcloud/1.0/file")
				.ContentJson().postJson(requestData),
				UploadMetaResponse.class);
	}

}
