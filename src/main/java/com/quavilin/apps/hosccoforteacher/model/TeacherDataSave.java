/*
 * Holds one shared TeacherData for the whole process. It starts empty, and setTeacherDetails can
 * swap in any object, null included.
 */
package com.quavilin.apps.hosccoforteacher.model;

public class TeacherDataSave {
	private static TeacherData teacherDetails = new TeacherData();

	static public TeacherData getTeacherDetails(){
		return teacherDetails;
	}
	
	/**
	 * Replaces the whole teacher object.
	 */
	static public void setTeacherDetails(TeacherData teacherDetails){
		TeacherDataSave.teacherDetails = teacherDetails;
	}
	
}
