/*
 * Mutable record of one partition's name, size, used amount and type, all kept as strings behind
 * plain getters and setters.
 */
package com.fenvilin.smart.entity;

public class PartionInfo {
    private String partion_name;
    /**
     * Size and used amount are strings, so any free-space or percentage figure needs the caller to
     * parse them first.
     */
    private String partion_size;
    private String partion_used;
    private String partion_type;
    
	public String getPartion_name() {
		return partion_name;
	}
	public void setPartion_name(String partion_name) {
		this.partion_name = partion_name;
	}
	public String getPartion_size() {
		return partion_size;
	}
	public void setPartion_size(String partion_size) {
		this.partion_size = partion_size;
	}
	public String getPartion_used() {
		return partion_used;
	}
	public void setPartion_used(String partion_used) {
		this.partion_used = partion_used;
	}
	public String getPartion_type() {
		return partion_type;
	}
	public void setPartion_type(String partion_type) {
		this.partion_type = partion_type;
	}
	
}
