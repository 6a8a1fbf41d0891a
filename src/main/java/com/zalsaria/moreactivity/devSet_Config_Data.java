package com.zalsaria.moreactivity;

//flag_konghui and flag_progress is settings
public class devSet_Config_Data {

	/**
	 * Starts at 0x00 and flag_progress at 0; both fields are public and written directly.
	 */
	public  byte flag_konghui=0x00; 
	public int flag_progress=0;
	
}
