/*
 * Adds one data payload to BaseResp's fields. The payload is the inner SoialData, and all five of
 * its values are held as strings, so callers must parse any numbers themselves.
 */
package com.torberel.sc.avacar.net.entity.social;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class SocialResp extends BaseResp {

	private SoialData data;

	public SoialData getData() {
		return data;
	}

	public void setData(SoialData data) {
		this.data = data;
	}
	/**
	 * Declared as a non-static inner class, so creating one directly needs an enclosing SocialResp
	 * instance to attach to.
	 */
	public class SoialData{
		private String type;
		private String totalHonorNum;
		private String topNum;
		private String cityNum;
		private String totalMileage;
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getTotalHonorNum() {
			return totalHonorNum;
		}
		public void setTotalHonorNum(String totalHonorNum) {
			this.totalHonorNum = totalHonorNum;
		}
		public String getTopNum() {
			return topNum;
		}
		public void setTopNum(String topNum) {
			this.topNum = topNum;
		}
		public String getCityNum() {
			return cityNum;
		}
		public void setCityNum(String cityNum) {
			this.cityNum = cityNum;
		}
		public String getTotalMileage() {
			return totalMileage;
		}
		public void setTotalMileage(String totalMileage) {
			this.totalMileage = totalMileage;
		}
		
	}
	
	
}
