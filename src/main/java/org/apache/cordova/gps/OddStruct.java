package org.apache.cordova.gps;

public class OddStruct {
		public String oddNumber;
		public String oddTime;
		public String endTime;
		public String status;
		public String blNo;
		public String templateId;
		public String dlliCustomerBkNo;
		public String dlliCtnNo;

// getters and setters
		 public String getoddNumber() {
			 return oddNumber;
		 }
		 
		 public void setoddNumber(String name) {
			 this.oddNumber = name;
		 }
		 
		 public String getoddTime() {
			 return oddTime;
		 }
		 
		 public void setoddTime(String name) {
			 this.oddTime = name;
		 }
		 
		 public String getendTime() {
			 return endTime;
		 }
		 
		 public void setendTime(String name) {
			 this.endTime = name;
		 }
		 public String getstatus() {
			 return status;
		 }
		 
		 public void setstatus(String name) {
			 this.status = name;
		 }
		 
		 public String getblNo() {
			 return blNo;
		 }
		 
		 public void setblNo(String name) {
			 this.blNo = name;
		 }
		 
		 public String gettemplateId() {
			 return templateId;
		 }
		 
		 public void settemplateId(String name) {
			 this.templateId = name;
		 }

			 public String getdlliCustomerBkNo() {
				 return dlliCustomerBkNo;
			 }

			 public void setdlliCustomerBkNo(String name) {
				 this.dlliCustomerBkNo = name;
			 }

		 public String getdlliCtnNo() {
			 return dlliCtnNo;
		 }

		 public void setdlliCtnNo(String name) {
			 this.dlliCtnNo = name;
		 }
}
