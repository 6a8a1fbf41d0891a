/*
 * Holds the 20 racket parameters as package-visible ints. toArray flattens them in a fixed order,
 * and send_racket_config writes them as 20 little-endian ints, 80 data bytes. The no-argument
 * constructor leaves every field 0. The int constructor keeps the device's version digits from
 * 10000000 up and sets the default set number, the level and the sampling interval.
 */
package com.zalsaria.holypi;

/**
 * 拍子参数集合：20个int，顺序与 CommunicationClass.tran_buf_To_config 相同
 */
public class Racket_Config {

	/**app自带的默认参数集编号（版本号低位，小于10000000）**/
	static final int DEFAULT_SET = 2;

	int version;				//参数集版本：高位为拍子自身部分，低位为参数集编号
	int tap_moment_offset;		//击球时刻偏移：5初级 6中级 7高级
	int kousha_gaoyuan_angle;	//扣杀/高远分界仰角（度）
	int tuiqiu_angle;			//推球判定角（度）
	int diaoqiu_v;				//吊球速度上限（km/h）
	int sampling_ms;			//采样间隔（ms）
	int T1;						//挥拍起始窗口（采样点）
	int T2;						//挥拍结束窗口（采样点）
	int YD;						//运动阈值
	int JZ;						//静止阈值
	int YDmin;					//最小运动阈值
	int Vpass;					//有效挥拍速度下限（km/h）
	int num_correct_point;		//校正点数
	int standby_time;			//待机时间（秒）
	int temp1, temp2, temp3, temp4, temp5, temp6;	//备用

	public Racket_Config()
	{
	}

	/**
	 * 拍子默认设置：保留拍子版本号的高位，低位换成默认参数集编号
	 */
	public Racket_Config(int deviceVersion)
	{
		// Integer division drops the low seven digits. For example, 23000005 / 10000000 = 2, times
		// 10000000 is 20000000, plus DEFAULT_SET gives 20000002.
		version = deviceVersion / 10000000 * 10000000 + DEFAULT_SET;
		tap_moment_offset = 5;	//初级
		sampling_ms = 5;	//CommunicationClass按5ms采样解算
	}

	public int getVersion() { return version; }
	public void setVersion(int v) { version = v; }
	public int getTap_moment_offset() { return tap_moment_offset; }
	public void setTap_moment_offset(int v) { tap_moment_offset = v; }
	public void setKousha_gaoyuan_angle(int v) { kousha_gaoyuan_angle = v; }
	public void setTuiqiu_angle(int v) { tuiqiu_angle = v; }
	public void setDiaoqiu_v(int v) { diaoqiu_v = v; }
	public void setSampling_ms(int v) { sampling_ms = v; }
	public void setT1(int v) { T1 = v; }
	public void setT2(int v) { T2 = v; }
	public void setYD(int v) { YD = v; }
	public void setJZ(int v) { JZ = v; }
	public void setYDmin(int v) { YDmin = v; }
	public void setVpass(int v) { Vpass = v; }
	public void setNum_correct_point(int v) { num_correct_point = v; }
	public void setStandby_time(int v) { standby_time = v; }
	public void setTemp1(int v) { temp1 = v; }
	public void setTemp2(int v) { temp2 = v; }
	public void setTemp3(int v) { temp3 = v; }
	public void setTemp4(int v) { temp4 = v; }
	public void setTemp5(int v) { temp5 = v; }
	public void setTemp6(int v) { temp6 = v; }

	/**按 tran_buf_To_config 的顺序取出20个参数**/
	int[] toArray()
	{
		// This order fixes each value's place in the sent data: version at bytes 0–3,
		// tap_moment_offset at bytes 4–7, and so on up to temp6 at bytes 76–79.
		return new int[] { version, tap_moment_offset, kousha_gaoyuan_angle, tuiqiu_angle,
				diaoqiu_v, sampling_ms, T1, T2, YD, JZ, YDmin, Vpass, num_correct_point,
				standby_time, temp1, temp2, temp3, temp4, temp5, temp6 };
	}
}
