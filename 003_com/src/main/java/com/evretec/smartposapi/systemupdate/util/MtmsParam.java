/*
 * Holds one row of the mtms_param table: id, tagname, tagval and remark. Getters return "" in
 * place of null, and setters trim their argument and ignore null, which leaves the previous value
 * in place.
 */
package com.evretec.smartposapi.systemupdate.util;

public class MtmsParam {

	private int id;

	private String tagname;

	private String tagval;

	private String remark;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTagname() {
		return tagname == null ? "" : tagname;
	}

	public void setTagname(String tagname) {
		if (tagname != null) {
			this.tagname = tagname.trim();
		}
	}

	public String getTagval() {
		return tagval == null ? "" : tagval;
	}

	public void setTagval(String tagval) {
		if (tagval != null) {
			this.tagval = tagval.trim();
		}
	}

	public String getRemark() {
		return remark == null ? "" : remark;
	}

	public void setRemark(String remark) {
		if (remark != null) {
			this.remark = remark.trim();
		}
	}

}
