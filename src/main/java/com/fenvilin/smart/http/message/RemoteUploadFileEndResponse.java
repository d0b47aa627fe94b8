/*
 * Adds no fields to ResponseMessage, so only the type itself sets this response apart.
 */
package com.fenvilin.smart.http.message;

public class RemoteUploadFileEndResponse extends ResponseMessage {
}
