package com.velraria.mysounds;

public class MyPlayData {
	
	public float speed;
	public float power;
	public float kaluli;
	
	/**
	 * Values arrive as floats and are cut to int before being spoken.
	 */
	public MyPlayData(float _speed,float _power,float _kaluli){
		speed = _speed;
		power = _power;
		kaluli = _kaluli;
	}
}
