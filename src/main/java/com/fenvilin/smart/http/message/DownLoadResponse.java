/*
 * Response that adds a block size and a block MD5 string. Both stay text, so the caller must parse
 * the size and compare the digest.
 */
package com.fenvilin.smart.http.message;

public class DownLoadResponse extends ResponseMessage {

    private String block_size;

    private String block_md5;

    public String getBlock_size() {
        return block_size;
    }

    public void setBlock_size(String block_size) {
        this.block_size = block_size;
    }

    public String getBlock_md5() {
        return block_md5;
    }

    public void setBlock_md5(String block_md5) {
        this.block_md5 = block_md5;
    }
}
