/*
 * Adds no fields: only statusCode, error_code and error_msg are read.
 */
package com.fenvilin.smart.http.message;

public class GenerateListResponse extends ResponseMessage {
}
