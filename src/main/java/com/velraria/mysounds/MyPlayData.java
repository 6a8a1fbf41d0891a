/*
 * Carries one speed, power and mode reading as the payload of a play message.
 */
package com.velraria.mysounds;

public class MyPlayData {
	
	public float speed;
	public float power;
	public float mode;
	
	public MyPlayData(float _speed,float _power,float _mode){
		speed = _speed;
		power = _power;
		mode = _mode;
	}
}
