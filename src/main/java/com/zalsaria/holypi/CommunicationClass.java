/*
 * Parses a byte stream from the racket into checked frames and acts on each one. Bytes go through
 * xieyi, which fills rx_buffer after an A5 5A header. Once the length byte is reached and the
 * checksum matches, cmd_switch dispatches on the command byte. A0 frames collect sensor samples
 * between start and end markers, and jiesuan then turns every sample into static angle, speed and
 * force arrays. A2 and A3 frames become Tb_index records that are saved through InaccountDAO and
 * posted to the main handler, while A4, A6 and A7 exchange settings and racket configuration with
 * other handlers.
 */
package com.zalsaria.holypi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Transform;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.moreactivity.RacketSetting;
import com.zalsaria.moreactivity.devSet_Config_Data;
import com.zalsaria.myrotaryarm.RotaryArm;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Parser state is kept per instance, but the sample, result and configuration fields are static,
 * so every instance shares them.
 */
@SuppressLint("SimpleDateFormat")
public class CommunicationClass 
{

	/**
	 * Command bytes read from rx_buffer[1]; cmd_switch has cases for A0, A1, A2, A3, A4, A6 and
	 * A7.
	 */
	static final byte HexA0 = (byte) 0xA0;
	static final byte HexA1 = (byte) 0xA1;
	static final byte HexA2 = (byte) 0xA2;
	static final byte HexA3 = (byte) 0xA3;
	static final byte HexAA = (byte) 0xAA;
	/**
	 * An A5 byte followed by a 5A byte is the frame header that xieyi looks for.
	 */
	static final byte Hex5A = (byte) 0x5a;
	static final byte HexA5 = (byte) 0xA5;
	public static final byte HexA4 = (byte) 0xA4;
	public static final byte HexA6 = (byte) 0xA6;
	public static final byte HexA7 = (byte) 0xA7;
	public static final byte HexEF = (byte) 0xEF;
	/**
	 * NO_CMD cast to a byte has the same bits as 0xFF, so HexFF matches the value
	 * UART2_CommandRoute returns when no frame is ready.
	 */
	public static final byte HexFF = (byte) 0xFF;
	
	/**
	 * Caps both sample buffers and every per-sample result array; insert_buffer_matrix stops
	 * advancing at the last index.
	 */
	public static final int MATRIX_MAX_SIZE = 500;//点阵长度

	/**
	 * Smallest value the length byte rx_buffer[0] may take before Sum_check will test a frame.
	 */
	static final int MIN_FRAME_LEN = 2;
	//无有效命令
	static final int NO_CMD = -1;
	
	/*************************************
	 * 历史数据接收命令信息头定义
	 *************************************/
	static final int CMD_DATA_START = 0xAAAAAAAA;//历史数据开始接收标志
	/**
	 * Each marker is compared with the int at rx_buffer[2..5] of an eight-byte A0 frame.
	 */
	static final int CMD_DATA_PASS_END = 0xBBBBBBBB;//历史数据接收顺利结束标志
	static final int CMD_DATA_BAD_END = 0xCCCCCCCC;//历史数据接收失败结束标志

	/****************************************
	 * 发力度参数定义
	 ****************************************/
	static final int TAP_FORCE_BAD = 1;//用力过度
	/**
	 * check_Force_Coherence picks one of these from the steepest drop in hand speed before the
	 * tap; GOOD (4) is kept when no qualifying drop is found.
	 */
	static final int TAP_FORCE_SOSO = 2;//用力适中
	static final int TAP_FORCE_JUSTSOSO = 3;//马马虎虎
	static final int TAP_FORCE_GOOD = 4;//用力恰当
	
	/**********************************
	 * 打击类型定义
	 **********************************/
	/**高远球**/
	static final byte TAP_TYPE_GAOYUAN = 0x01;
	/**扣杀**/
	static final byte TAP_TYPE_KOUSHA = 0x02;
	/**挑球**/
	static final byte TAP_TYPE_TIAOQIU = 0x03;
	/**搓球**/
	static final byte TAP_TYPE_CUOQIU = 0x04;
	/**推球**/
	static final byte TAP_TYPE_TUIQIU = 0x05;
	/**吊球**/
	static final byte TAP_TYPE_DIAOQIU = 0x06;
	/**空挥**/
	static final byte TAP_TYPE_KONGHUI = 0x07;

	
	
	
	
	/**************************
	 * 帧头帧尾长度定义
	 **************************/	
	final byte CMD_FRAME_LEN = 8;
	/**
	 * Values of the length byte rx_buffer[0] that cmd_switch uses to tell frame kinds apart; the
	 * length counts from the length byte itself through the byte after the checksum.
	 */
	final byte STRUCT_FRAME_LEN = 36;
	final byte DATA_FRAME_LEN = 22;

	
	/****
	 * 串口接收处理
	 ****/
	
	final byte b_uart_head = (byte) 0x80;
	/**
	 * Bits of RC_Flag: b_uart_head is set while the previous byte was A5, and b_rx_over is set
	 * once rx_wr_index reaches the length byte and stays set until UART2_CommandRoute takes it.
	 */
	final byte b_rx_over = (byte) 0x40;
	final int RX_BUFFER_SIZE = 100;
	/**
	 * Holds the frame being received: [0] length, [1] command, then payload, with the checksum at
	 * [length-2].
	 */
	byte[] rx_buffer = new byte[RX_BUFFER_SIZE];
	/**
	 * Set by the A0 start marker; data frames are stored only while it is true.
	 */
	boolean is_rec_data_start = false;
	
	
	/*********************************************
	 * buffer点阵数据，用来缓存历史数据
	 *********************************************/
	static int[][] buffer_matrix_gyro = new int[3][MATRIX_MAX_SIZE];//陀螺仪
	static int[][] buffer_matrix_acc = new int[3][MATRIX_MAX_SIZE];//加速度计
	static int[][] buffer_matrix_ahrs = new int[3][MATRIX_MAX_SIZE];//ins
	/**
	 * Number of samples held in the three buffer arrays, and so the next column
	 * insert_buffer_matrix fills.
	 */
	static int buffer_matrix_size = 0;
	
	/************************************************
	 * matrix点阵数据，接收完成后从buffer点阵数据复制而来，用于计算
	 ************************************************/
	public static int[][] matrix_gyro = new int[3][MATRIX_MAX_SIZE];//陀螺仪
	public static int[][] matrix_acc = new int[3][MATRIX_MAX_SIZE];//加速度计
	static int[][] matrix_ahrs = new int[3][MATRIX_MAX_SIZE];//ins
	/**
	 * Filled only when a transfer ends with the pass marker, so jiesuan reads a completed set
	 * while a new transfer fills the buffers; matrix_size is how many samples it processes.
	 */
	public static int matrix_size = 0;

	/************************************************
	 * 计算中间数据
	 ************************************************/
	public static int[] Hand_V_Total_Matrix = new int[MATRIX_MAX_SIZE];
	/**
	 * Per-sample outputs of jiesuan: racket-head speed in hundredths of km/h and acceleration
	 * magnitude in hundredths of g.
	 */
	public static int[] Hand_F_Total_Matrix = new int[MATRIX_MAX_SIZE];
	
	/**
	 * Whole-degree angles from jiesuan, indexed by sample; a sample that jiesuan rejects leaves
	 * the earlier value at its index.
	 */
	public static int[] Angle_Of_Face = new int[MATRIX_MAX_SIZE];
	public static int[] Angle_Of_Pitch = new int[MATRIX_MAX_SIZE];
	public static int[] Angle_Of_Land = new int[MATRIX_MAX_SIZE];

	//拍头位置及其变化向量，按采样下标奇偶交替存放
	float[][] Pai_Head_Point = new float[3][2];
	float[][] Pai_Tail_Point = new float[3][2];
	/**
	 * Pai_Head_XL and Pai_Head_W_XL hold the change between the two columns of the point arrays
	 * and are zero for the first sample; only two samples of history are kept.
	 */
	float[][] Pai_Head_XL = new float[3][2];
	float[][] Pai_Head_W_Point = new float[3][2];
	float[][] Pai_Head_W_XL = new float[3][2];


	/************************************************
	 * 计算结果数据
	 ************************************************/	
	public static int hitMoment = 0;//击球时刻
	/**
	 * Reset to GOOD at the start of each check_Force_Coherence call, so it holds the grade of the
	 * last checked A3 record.
	 */
	public static int tap_force_temp = TAP_FORCE_GOOD;//用力度暂存值定义为优，而后根据计算加以改变
	
	/**
	 * 节点属性
	 */
	public Tb_index temp_tb_index = new Tb_index();
	/**
	 * The index matches the TAP_TYPE_ values 1..7, and index 0 is blank.
	 */
	public static String [] type_name = {"","高远","扣杀","挑球","搓球","推球","吊球","空挥"};
	
	/**拍子默认设置**/
	public static final Racket_Config racket_config = new Racket_Config(0);
	/**
	 * Set by A6 and A7 handling to the last configuration built or received.
	 */
	public static Racket_Config temp_racket_config = null;
	
	//master handler
	private final Handler mHandler;
	public Context context = null;
	int myid = 0;
	
	/**
	 * Keeps the context for toasts and database access, and the handler that receives finished
	 * records.
	 */
	public CommunicationClass(Context con,Handler handler) 
	{
		context = con;
		mHandler = handler;
	}	
	//接收辅助数据
	int rx_wr_index = 0;
	/**
	 * rx_wr_index is the next write slot in rx_buffer; RC_Flag holds the b_uart_head and b_rx_over
	 * bits.
	 */
	byte RC_Flag = 0;
	
	/**
	 * Only the first res_length bytes of res are read, and a frame may span several calls because
	 * the parser state lives in fields.
	 */
	public void receiveBuffer(byte[] res,int res_length) 
	{
		
		xieyi(res,res_length);
	}
	private void xieyi(byte[] res,int res_length) 
	{
		for(int i=0;i<res_length;i++)
		{
			// An A5 byte is stored like data but also marks that a header may follow.
			if(res[i] == HexA5)
			{
				RC_Flag |= b_uart_head;				
				rx_buffer[rx_wr_index++] = res[i];
			}
			else if(res[i] == Hex5A)
			{
				// A5 then 5A restarts the frame: the write index goes back to 0 so the next byte
				// lands in rx_buffer[0] as the length, and any completion not yet taken is
				// dropped.
				if((RC_Flag & b_uart_head) != 0)
				{
					rx_wr_index = 0;
					RC_Flag &= ~b_rx_over;
				}
				else
				{
					rx_buffer[rx_wr_index++] = res[i];
				}
				RC_Flag &= 0x7f;
			}
			else
			{
				rx_buffer[rx_wr_index++] = res[i];
				RC_Flag &= 0x7f;
				// Example: with a length byte of 8, the frame completes when the eighth byte from
				// index 0 is stored and rx_wr_index becomes 8.
				if(rx_wr_index == rx_buffer[0])
				{
					RC_Flag |= b_rx_over;
				}
				
			}
			// Keeps the index in range; once the buffer is full, each further byte overwrites
			// rx_buffer[99].
			if(rx_wr_index == RX_BUFFER_SIZE)
			{
				rx_wr_index--;
			}
			// Checked after every byte. Most calls return NO_CMD, and cmd_switch ignores it.
			cmd_switch(UART2_CommandRoute());
		}
		
	}
	//sum校验
	private byte Sum_check()
	{
		int sum = 0;
		byte i = 0;
		// The length byte is signed, so a length above 127 reads as negative and fails here, along
		// with a length under 2 or over 100.
		if(rx_buffer[0] < MIN_FRAME_LEN || rx_buffer[0] > RX_BUFFER_SIZE)
		{
			return (byte)0;
		}
		// Sums bytes 0 through length-3 as signed values. For an eight-byte frame that is indices
		// 0..5, checked against index 6; index 7 is not checked.
		for(i=0;i<rx_buffer[0]-2;i++)
		{
			sum += rx_buffer[i];
		}
		// (byte)(sum % 256) is the low byte of the sum even when the sum is negative; for example,
		// -10 gives 0xF6.
		return ((byte)(sum % 256)==rx_buffer[rx_buffer[0]-2]) ? (byte)1 : (byte)0;
	}
	//得到普通协议数据帧的标志信息
	private byte UART2_CommandRoute()
	{
		// Clearing b_rx_over first means each completed frame is dispatched at most once, even
		// when its checksum fails.
		if((RC_Flag & b_rx_over)!=0)
		{
			RC_Flag &= ~b_rx_over;
			if(Sum_check()!=0)
			{
				return rx_buffer[1];
			}
		}
		return NO_CMD;
	}
	private void init_buffer_matrix()
	{
		// Zeroes every column, so a shorter transfer does not carry earlier samples into the
		// unused columns that are copied later.
		int m,n;
	    for(n=0;n<MATRIX_MAX_SIZE;n++)
	    {
			for (m = 0; m < 3; m++)
			{
				buffer_matrix_gyro[m][n] = 0;
				buffer_matrix_acc[m][n] = 0;
				buffer_matrix_ahrs[m][n] = 0;
			}
	    }
	    buffer_matrix_size = 0;
	}
	private void init_matrix()
	{
		int m,n;
	    for(n=0;n<MATRIX_MAX_SIZE;n++)
	    {
			for (m = 0; m < 3; m++)
			{
				matrix_gyro[m][n] = 0;
				matrix_acc[m][n] = 0;
				matrix_ahrs[m][n] = 0;
			}
	    }
	    matrix_size = 0;
	}
	private void insert_buffer_matrix()
	{
		// Reads nine 16-bit values from a 22-byte data frame: gyro at bytes 2..7, accelerometer at
		// 8..13 and attitude at 14..19, with the checksum at byte 20.
		buffer_matrix_gyro[0][buffer_matrix_size]=Transform.getShort(rx_buffer, 2);
		buffer_matrix_gyro[1][buffer_matrix_size]=Transform.getShort(rx_buffer, 4);
		buffer_matrix_gyro[2][buffer_matrix_size]=Transform.getShort(rx_buffer, 6);
		buffer_matrix_acc[0][buffer_matrix_size]=Transform.getShort(rx_buffer, 8); 
		buffer_matrix_acc[1][buffer_matrix_size]=Transform.getShort(rx_buffer, 10); 
		buffer_matrix_acc[2][buffer_matrix_size]=Transform.getShort(rx_buffer, 12); 
		buffer_matrix_ahrs[0][buffer_matrix_size]=Transform.getShort(rx_buffer, 14);
		buffer_matrix_ahrs[1][buffer_matrix_size]=Transform.getShort(rx_buffer, 16);
		buffer_matrix_ahrs[2][buffer_matrix_size]=Transform.getShort(rx_buffer, 18);
		buffer_matrix_size++;
		// Once 500 samples are stored the size stays at 499, so each later sample overwrites
		// column 499 and the count never reaches 500.
		if(buffer_matrix_size>=MATRIX_MAX_SIZE)
		{	
			buffer_matrix_size = 499;
		}
		
	}
	private void cpy_buffer_to_matrix()
	{
		int n,m;
	    // Copies all columns, then takes the buffer's sample count.
	    for(n=0;n<MATRIX_MAX_SIZE;n++)
	    {
			for (m = 0; m < 3; m++)
			{
				matrix_gyro[m][n] = buffer_matrix_gyro[m][n];
				matrix_acc[m][n] = buffer_matrix_acc[m][n];
				matrix_ahrs[m][n] = buffer_matrix_ahrs[m][n];
			}
	    }
	    matrix_size = buffer_matrix_size;
	}

	//write数据日志
	private void WriteDataToLog()
	{
		// Appends to /sdcard/log.txt a header with matrix_size, then one tab-separated row per
		// sample with the gyro, accelerometer and attitude axes and the index, then a dashed
		// separator; I/O errors are only printed.
		try {
			String  strTemp = "" ;
		    int j;
		    
			FileWriter outputStream = new FileWriter("/sdcard/log.txt",true);  
			strTemp = "gyro\t\tacc\t\tahrs\t\t"+"size="+matrix_size+"\n";
			strTemp += "x\t\ty\t\tz\t\t||x\t\ty\t\tz\t\t||x\t\ty\t\tz\n";
			outputStream.write(strTemp);
			for(j=0;j<matrix_size;j++)
			{
				strTemp =String.valueOf(matrix_gyro[0][j])+"\t\t";
				strTemp += String.valueOf(matrix_gyro[1][j])+"\t\t";
				strTemp += String.valueOf(matrix_gyro[2][j])+"\t\t"+"||";
				strTemp += String.valueOf(matrix_acc[0][j])+"\t\t";
				strTemp += String.valueOf(matrix_acc[1][j])+"\t\t";
				strTemp += String.valueOf(matrix_acc[2][j])+"\t\t"+"||";
				strTemp += String.valueOf(matrix_ahrs[0][j])+"\t\t";
				strTemp += String.valueOf(matrix_ahrs[1][j])+"\t\t";
				strTemp += String.valueOf(matrix_ahrs[2][j])+"\t\t"+"||";
				strTemp += "\t\tINDEX:"+ j + "\n";
				outputStream.write(strTemp);
			}
			strTemp = "--------------------------------------------------\n";
			outputStream.write(strTemp);
			outputStream.flush();
			outputStream.close();  
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}  		

	}
	
	/*************************************
	 * 对接收到的每个采样点进行解算
	 *************************************/
	private void compute_tap_property()
	{
		// Runs jiesuan on samples in ascending order, which matters because each sample is
		// differenced against the previous one through the two-slot point arrays.
		float  deltT;// 采样间隔，单位秒
		int i=0;
		deltT = 0.005f;//5ms采样频率
		for(i=0;i<matrix_size;i++)
		{
			jiesuan(i,deltT);
		}
		
		
	}
	
	/***************************************
	 * 检测用力度
	 * 
	 ***************************************/
	private void check_Force_Coherence(int tap_moment_temp)
	{
		// Finds the most negative first difference of Hand_V_Total_Matrix over steps 4..14 before
		// the tap, starting from the difference at step 4.
		int min_delt1_V_Total_Matrix = 0;//合成向量拐点处一阶差分最小值
		int re_flag =  4;
		int i=4;
		tap_force_temp = TAP_FORCE_GOOD;
		// Needs the tap at index 16 or later, since the loop reads back to index tap-15; outside
		// this range the grade stays GOOD.
		if((tap_moment_temp>15)&&(tap_moment_temp<MATRIX_MAX_SIZE))
		{	
			min_delt1_V_Total_Matrix = Hand_V_Total_Matrix[tap_moment_temp-4]-Hand_V_Total_Matrix[tap_moment_temp-5];
			
			for(i=4;i<15;i++)
			{		
				// Only a negative difference below the current minimum updates it, so step 4 never
				// changes re_flag, because its difference is already the start value.
				if(((Hand_V_Total_Matrix[tap_moment_temp-i]-Hand_V_Total_Matrix[tap_moment_temp-i-1])<0)
					&&((Hand_V_Total_Matrix[tap_moment_temp-i]-Hand_V_Total_Matrix[tap_moment_temp-i-1])<min_delt1_V_Total_Matrix))
				{
					min_delt1_V_Total_Matrix = Hand_V_Total_Matrix[tap_moment_temp-i]-Hand_V_Total_Matrix[tap_moment_temp-i-1];
					re_flag = i;
				}
				
			}
			// A minimum found at step 4 counts as no drop. Example: -3 at step 4 and -9 at step 7
			// give a minimum of -9 and re_flag 7, so the grade is SOSO (2); -12 would give
			// JUSTSOSO (3), and -6 BAD (1).
			if((min_delt1_V_Total_Matrix<=-5)&&(re_flag!=4))
			{
				if(min_delt1_V_Total_Matrix<=-10)
				{
					tap_force_temp = TAP_FORCE_JUSTSOSO;//马马虎虎3
				}
				else if(min_delt1_V_Total_Matrix<=-8)
				{
					tap_force_temp = TAP_FORCE_SOSO;//用力适中2
				}
				else if(min_delt1_V_Total_Matrix<=-5)
				{
					tap_force_temp = TAP_FORCE_BAD;//用力过度1
				}
			}										
		}
		
	}
	
	/**
	 * Cosine of the angle between two 3-vectors, the dot product over the product of their
	 * lengths; a zero vector gives 0/0, which is NaN.
	 */
	float get_XL_cosa(float []a,float []b)
	{
		float ab = a[0]*b[0] + a[1]*b[1] + a[2]*b[2];
		float moda = (float) Math.sqrt(a[0]*a[0] + a[1]*a[1] + a[2]*a[2]);
		float modb = (float) Math.sqrt(b[0]*b[0] + b[1]*b[1] + b[2]*b[2]);
		return ab/(moda*modb);
	}
	/**
	 * Computes the results for sample j and writes them at index j. It builds a rotation matrix
	 * from the three attitude angles and takes its second column as the racket-head direction,
	 * then derives the face, pitch and land angles, head speed and acceleration magnitude. A
	 * sample with out-of-range attitude or acceleration returns early and writes nothing.
	 */
	private void jiesuan(int sample_index,float deltT)
	{
		float alfa,theta,gama;//heading roll-----pitch
		float cos_alfa,cos_theta,cos_gama;//heading roll-----pitch
		float sin_alfa,sin_theta,sin_gama;//heading roll-----pitch
		int j,i;
		float MAXACC = 18;//加速度超过 MAXACC*g 则认为该组数据异常为真，抛弃
		j = sample_index;
		float PaiLeng = 1f;//拍子的拍柄和上面的拍头部分连接处（拍子中心），距离拍杆尾部的典型长度

		float PaiWid = 0.1f;//拍子的横向大概宽度
		float Deg2Rad = 0.017453292f;//角度转向弧度
		float Rad2Deg = 57.29578f;
		float ACC_Resolution = 2048.0f;//LSB/G加速度220的分辨率为2048去掉LSB后就得到G
		float[][] M = new float[3][3];//地理坐标系->载体坐标系(n->b),yxz
		float[] diliacc = new float[3];
		float[] f_matrix_gyro = new float[3];//定义陀螺仪积分的浮点实数
		float[] f_matrix_acc = new float[3];//定义加速度计的浮点实数
		float[] f_matrix_ahrs = new float[3];//定义ins的浮点加速度积分的浮点实数
		float[] heng_xl = new float[3];
		float[] pa = new float[3];
		float[] pb = new float[3];
		float[] pc = new float[3];
		float[] ac = new float[3];
				
		float[] pd = new float[3];
		
		

		for(i=0;i<3;i++)
		{
			f_matrix_gyro[i] = (float)(matrix_gyro[i][j]);//陀螺仪//转换成以度为单位
			// Example: a raw value of 4096 becomes 2 g.
			f_matrix_acc[i] = matrix_acc[i][j]/ACC_Resolution;//转换成以g为单位
			f_matrix_ahrs[i] = (float) (matrix_ahrs[i][j]);//ins//转换成以度为单位
		}
		// Attitude limits are ±90 for [0], ±180 for [1] and ±360 degrees for [2].
		if((f_matrix_ahrs[0]>90)||(f_matrix_ahrs[1]>180)||(f_matrix_ahrs[2]>360)||
		   (f_matrix_ahrs[0]<-90)||(f_matrix_ahrs[1]<-180)||(f_matrix_ahrs[2]<-360))
		{
			return;
		}
		// Any axis beyond ±18 g rejects the sample.
		if((f_matrix_acc[0]>MAXACC)||(f_matrix_acc[1]>MAXACC)||(f_matrix_acc[2]>MAXACC)||
		   (f_matrix_acc[0]<-MAXACC)||(f_matrix_acc[1]<-MAXACC)||(f_matrix_acc[2]<-MAXACC))
		{
			return;
		}

		alfa	= f_matrix_ahrs[1] * Deg2Rad;//heading
		theta 	= f_matrix_ahrs[0] * Deg2Rad;//pitch
		gama 	= f_matrix_ahrs[2] * Deg2Rad;//roll
			
		sin_alfa = (float) Math.sin(alfa);
		cos_alfa = (float) Math.cos(alfa);
		sin_theta = (float) Math.sin(theta);
		cos_theta = (float) Math.cos(theta);
		sin_gama = (float) Math.sin(gama);
		cos_gama = (float) Math.cos(gama);
			
		// All three angles at zero give the identity matrix.
		M[0][0] = cos_gama*cos_theta;
		M[0][1] = -sin_gama*cos_alfa + cos_gama*sin_theta*sin_alfa;
		M[0][2] = sin_gama*sin_alfa + cos_gama*cos_alfa*sin_theta;
		M[1][0] = sin_gama*cos_theta;
		M[1][1] = cos_gama*cos_alfa + sin_gama*sin_theta*sin_alfa;
		M[1][2] = -cos_gama*sin_alfa + sin_gama*cos_alfa*sin_theta;
		M[2][0] = -sin_theta;
		M[2][1] = sin_alfa*cos_theta;
		M[2][2] = cos_theta*cos_alfa;
			
		// The acceleration axes are remapped before rotating: sensor y acts as the first axis and
		// negated sensor x as the second, and 1 g is taken off the third result.
		diliacc[0] = f_matrix_acc[1]*M[0][0] - f_matrix_acc[0]*M[0][1] + f_matrix_acc[2]*M[0][2];///下面计算也是相同方法
		diliacc[1] = f_matrix_acc[1]*M[1][0] - f_matrix_acc[0]*M[1][1] + f_matrix_acc[2]*M[1][2];
		diliacc[2] = f_matrix_acc[1]*M[2][0] - f_matrix_acc[0]*M[2][1] + f_matrix_acc[2]*M[2][2] - 1.0f ;
			
		// The head point is the second column of M scaled by PaiLeng; with zero angles it is (0,
		// 1, 0).
		Pai_Head_Point[0][j&0x01] = M[0][1]*PaiLeng;//entity x
		Pai_Head_Point[1][j&0x01] = M[1][1]*PaiLeng;//entity y
		Pai_Head_Point[2][j&0x01] = M[2][1]*PaiLeng;//entity z
						
			
		// Offsets the head point by PaiWid along the negated first column; zero angles give (-0.1,
		// 1, 0).
		Pai_Head_W_Point[0][j&0x01] = -PaiWid*M[0][0] +  M[0][1]*PaiLeng;
		Pai_Head_W_Point[1][j&0x01] = -PaiWid*M[1][0] +  M[1][1]*PaiLeng;
		Pai_Head_W_Point[2][j&0x01] = -PaiWid*M[2][0] +  M[2][1]*PaiLeng;
		// Slot (j-1)&1 still holds the previous sample; for example, j=5 writes slot 1 and reads
		// slot 0.
		if(j>0)
		{
			for(i=0;i<3;i++)
			{
			Pai_Head_XL[i][j&0x01] = Pai_Head_Point[i][j&0x01] - Pai_Head_Point[i][(j-1)&0x01];
			Pai_Head_W_XL[i][j&0x01] = Pai_Head_W_Point[i][j&0x01] - Pai_Head_W_Point[i][(j-1)&0x01];
			}	
		}
		else
		{
			for(i=0;i<3;i++)
			{
				Pai_Head_XL[i][0] = 0.0f;
				Pai_Head_W_XL[i][0] = 0.0f;
			}
		}
		// heng_xl is the negated third column of M.
		heng_xl[0] = -M[0][2];
		heng_xl[1] = -M[1][2];
		heng_xl[2] = -M[2][2];
		// For j=0, pa and pb stay zero, so cosa and ac are NaN, and the face and pitch entries at
		// index 0 cast to 0.
		if(j>0)
		{
			for(i=0;i<3;i++)
			{
				pa[i] = Pai_Head_Point[i][(j-1)&0x01];
				pb[i] = Pai_Head_Point[i][j&0x01];
			}
		}
		float cosa = get_XL_cosa(pa,pb);
		// ac runs from the previous head point to the current one scaled by the cosine between
		// them.
		for(i=0;i<3;i++)
		{
			pc[i] = cosa*pb[i];
			ac[i] = pc[i]-pa[i];
		}
		float angle_face = (float) Math.acos(get_XL_cosa(heng_xl,ac))*Rad2Deg;			
		// Folds the angle into 0..90 (120 becomes 60), so both directions of heng_xl give the same
		// result.
		if(angle_face>=90.0f)
		{
			angle_face = 180.0f- angle_face;
		}
		Angle_Of_Face[j] = (int) angle_face;
		
		pd[0] = 0.0f;
		pd[1] = 0.0f;
		pd[2] = -1.0f;
		// Angle between ac and straight down (0, 0, -1), from 0 to 180 degrees.
		Angle_Of_Pitch[j] = (int) (Math.acos(get_XL_cosa(pd,ac))*Rad2Deg);
		
		
		float[]racket_local = new float[3];
		racket_local[0] = -1.0f;//本地坐标系
		racket_local[1] = 0.0f;
		racket_local[2] = 0.0f;
		float[]Coordinate_OX =  {0.0f,0.0f,1.0f};//坐标系的拍头方向向量，正负无区别
		float[]Racket_Vector = new float[3];
		
		// With racket_local (-1, 0, 0) and the same axis remap, Racket_Vector equals the second
		// column of M, the head direction; Angle_Of_Land is its angle to (0, 0, 1).
		Racket_Vector[0] = racket_local[1]*M[0][0] - racket_local[0]*M[0][1] + racket_local[2]*M[0][2];///下面计算也是相同方法
		Racket_Vector[1] = racket_local[1]*M[1][0] - racket_local[0]*M[1][1] + racket_local[2]*M[1][2];
		Racket_Vector[2] = racket_local[1]*M[2][0] - racket_local[0]*M[2][1] + racket_local[2]*M[2][2];
		

		Angle_Of_Land[j] = (int) (Math.acos(get_XL_cosa(Coordinate_OX,Racket_Vector))*Rad2Deg);	

		
		double temp_head_v;

		
		temp_head_v = Math.sqrt(Pai_Head_W_XL[0][j&0x01]*Pai_Head_W_XL[0][j&0x01] 
			                  + Pai_Head_W_XL[1][j&0x01]*Pai_Head_W_XL[1][j&0x01] 
			                  + Pai_Head_W_XL[2][j&0x01]*Pai_Head_W_XL[2][j&0x01]);

	
		// Head displacement per 5 ms sample, times 3.6 for km/h and 100 for storage: a step of
		// 0.01 gives 2 m/s, which is 7.2 km/h and is stored as 720.
		Hand_V_Total_Matrix[j] = (int) (temp_head_v/deltT*3.6*100);//单位m/s转换为km/h
		// Acceleration magnitude in hundredths of g; 1 g on a single axis gives 100.
		Hand_F_Total_Matrix[j] = (int) (100*Math.sqrt(f_matrix_acc[0]*f_matrix_acc[0] 
		                                             + f_matrix_acc[1]*f_matrix_acc[1]
		                                             + f_matrix_acc[2]*f_matrix_acc[2]));

		
					
	}
	
	/**
	 * Acts on a checked frame in rx_buffer by its command byte, and the length byte tells frame
	 * kinds apart within a command.
	 */
	void cmd_switch(byte cmd)
	{
		int device_version = 0;
		Message msg = null;
		switch(cmd)
		{	
			case HexA0:
				
				// Eight-byte A0 frames carry a transfer marker, and 22-byte A0 frames carry one
				// sample.
				if(CMD_FRAME_LEN == rx_buffer[0])
				{
					if(CMD_DATA_START == Transform.mybytesToInt(rx_buffer, 2))
					{
						init_buffer_matrix();
						is_rec_data_start = true;
						
					}
					else if(CMD_DATA_PASS_END == Transform.mybytesToInt(rx_buffer, 2))
					{
						// The buffer is copied before it is cleared, and compute_tap_property
						// fills the result arrays that a later A3 record's force check reads.
						is_rec_data_start = false;
						init_matrix();
						cpy_buffer_to_matrix();
						compute_tap_property();//根据历史数据完成振动算法分析显示
						init_buffer_matrix();
					}
					else if(CMD_DATA_BAD_END == Transform.mybytesToInt(rx_buffer, 2))
					{
						// Drops the partial transfer, and matrix keeps the previous completed set.
						is_rec_data_start = false;
						init_buffer_matrix();
						Log.w("recv bad end", "aaaaaaaaaa");
					}
				}
				else if(DATA_FRAME_LEN == rx_buffer[0])
				{
					// Data frames outside a start/end pair are ignored.
					if(is_rec_data_start)
					{
						insert_buffer_matrix();
					}
				}
				break;
			case HexA1:
			{
				Log.w("xieyi", "HexA1");
				break;
			}
			case HexA2:
			{
				Log.w("xieyi", "HexA2");
				// A2 struct frames are saved but not posted; a following eight-byte A2 frame posts
				// the most recent record.
				if(rx_buffer[0] == STRUCT_FRAME_LEN)
				{
					Log.w("xieyi", "HexA2--isSTRUCT");
					temp_tb_index = new Tb_index();
					tran_buf_To_index(rx_buffer,temp_tb_index);
					//把新增节点保存入数据库；
					save_index_intoDB(temp_tb_index);
					Log.w("temptongbu--HexA2", "isSTRUCT_save_Addr"+temp_tb_index.getstartAddr());
					
				}
				else if(rx_buffer[0] == CMD_FRAME_LEN)
				{
					Log.w("xieyi", "HexA2--okCMD");
					Log.w("temptongbu--HexA2", "CMD_rec_Addr"+temp_tb_index.getstartAddr());
					// Passes the last struct frame's record; every struct frame fills a new one,
					// so a record already posted keeps its values.
					msg = mHandler.obtainMessage(MainActivity.MY_MSG_SEND_DATA, temp_tb_index);
					mHandler.sendMessage(msg);		
				}
				break;
			}
			case HexA3:
			{
				Log.w("xieyi", "HexA3");
				if(rx_buffer[0] == STRUCT_FRAME_LEN)
				{
					temp_tb_index = new Tb_index();
					tran_buf_To_index(rx_buffer,temp_tb_index);

					// A record is rejected when its tap moment is outside 0..length, its speed is
					// over 300 or its power is over 24; a rejected record is only logged.
					if((temp_tb_index.gettap_moment()<0)||(temp_tb_index.gettap_moment()>temp_tb_index.getlength())||
							temp_tb_index.getspeed()>300||temp_tb_index.getpower()>24)
					{
						Log.w("收到错误数据", "击球时刻:"+temp_tb_index.gettap_moment()+" 索引长度："+temp_tb_index.getlength());
					}
					else
					{
					//把新增节点保存入数据库；
						save_index_intoDB(temp_tb_index);
						// Grades this tap moment against Hand_V_Total_Matrix from the last
						// completed transfer; the result goes to tap_force_temp, not into the
						// record.
						check_Force_Coherence(temp_tb_index.gettap_moment());
					//然后发送到曲线显示界面
						msg = mHandler.obtainMessage(MainActivity.MY_MSG_SEND_DATA, temp_tb_index);
						mHandler.sendMessage(msg);	
					}
				}
				break;
			}
			case HexA4:
			{
				Log.w("xieyi", "HexA4");
				// Struct-length A4 frames are only logged; any other length is read as a flag at
				// byte 2 and an int at bytes 3..6.
				if(rx_buffer[0] == STRUCT_FRAME_LEN)
				{
					Log.w("xieyi", "HexA4--isSTRUCT");	
				}
				else 
				{
					devSet_Config_Data tmp = new devSet_Config_Data();
					tmp.flag_konghui = rx_buffer[2];
					tmp.flag_progress = Transform.mybytesToInt(rx_buffer, 3);
					// The handler is a static field; when it is null, nothing is sent.
					if(MoreMain.devSetHandler != null)
					{
						Message msg2 = MoreMain.devSetHandler.obtainMessage(0, tmp);
						MoreMain.devSetHandler.sendMessage(msg2);	
						Log.w("xieyi", "HexA4--sended");	
					}			
				}
				

				break;
			}
		
			case HexA6://拍子更新请求
			{
				device_version = Transform.mybytesToInt(rx_buffer, 2);
				// Only the low seven decimal digits of the device version are compared, so
				// 12000005 compares as 2000005. When that is lower than the default version, a new
				// configuration is sent back with command A7.
				if(device_version % 10000000 < racket_config.version)
				{			
					temp_racket_config = new Racket_Config(device_version);
					// A false return shows a short toast, and the send is not retried.
					if(!MainActivity.mBlueteeth.send_racket_config(HexA7,temp_racket_config))
					{
						Toast.makeText(context, "未连接！", Toast.LENGTH_SHORT).show();
					}				
				}
				break;
			}
			case HexA7:
			{
				Racket_Config temp_config = new Racket_Config();
				// Reads twenty 4-byte ints at offsets 2 through 78.
				tran_buf_To_config(rx_buffer, temp_config);
				temp_racket_config = temp_config;
				// The same config object goes to each handler that is not null.
				if(RacketSetting.mHandler != null)
				{		
					msg = RacketSetting.mHandler.obtainMessage(1, temp_config);
					RacketSetting.mHandler.sendMessage(msg);	
				}
				if(MoreMain.updata_Handler != null)
				{	
					msg = MoreMain.updata_Handler.obtainMessage(MoreMain.MSG_UPDATA_CONFIG, temp_config);
					MoreMain.updata_Handler.sendMessage(msg);	
				}
				if(RotaryArm.mHandler != null)
				{	
					msg = RotaryArm.mHandler.obtainMessage(1, temp_config);
					RotaryArm.mHandler.sendMessage(msg);	
				}
				break;
			}
			default :
				break;

			
		}
	}

	/**
	 * 把buf中的1个数据帧信息解析到input_index中
	 * @param buf
	 * @param input_index
	 */
	void tran_buf_To_index(byte[] buf,Tb_index input_index)
	{

		// Layout of a 36-byte struct frame: single bytes at 2..5, an int at 6, 16-bit values at
		// 10..17, ints at 18 and 22, 16-bit angles at 26 and 28, and single bytes at 30..33, with
		// the checksum at byte 34.
		input_index.setis_data(Transform.byteToInt(buf[2]));
		input_index.setis_delete(Transform.byteToInt(buf[3]));
		input_index.setshot_type(Transform.byteToInt(buf[4]));
		input_index.setnum_round(Transform.byteToInt(buf[5]));
		input_index.setstartAddr(Transform.mybytesToInt(buf,6));
		input_index.setspeed(Transform.getShort(buf, 10));
		input_index.setpower(Transform.getShort(buf, 12));
		input_index.setlength(Transform.getShort(buf, 14));
		input_index.settap_moment(Transform.getShort(buf, 16));
		input_index.setplay_times(Transform.mybytesToInt(buf,18));
		input_index.setsum_powers(Transform.mybytesToInt(buf,22));
		input_index.setangle_of_pitch(Transform.getShort(buf,26));
		input_index.setangle_of_face(Transform.getShort(buf,28));
		input_index.setFore_back_hand(Transform.byteToInt(buf[30]));
		input_index.setScore(Transform.byteToInt(buf[31]));
		input_index.setbbb(Transform.byteToInt(buf[32]));
		input_index.setccc(Transform.byteToInt(buf[33]));
	}
	/**
	 * 把buf中的拍子参数集合解析到config中
	 * @param buf
	 * @param config
	 */
	void tran_buf_To_config(byte[] buf,Racket_Config config)
	{

		config.setVersion(Transform.mybytesToInt(buf, 2));
		config.setTap_moment_offset(Transform.mybytesToInt(buf, 6));
		config.setKousha_gaoyuan_angle(Transform.mybytesToInt(buf, 10));
		config.setTuiqiu_angle(Transform.mybytesToInt(buf, 14));
		config.setDiaoqiu_v(Transform.mybytesToInt(buf, 18));
		config.setSampling_ms(Transform.mybytesToInt(buf, 22));
		config.setT1(Transform.mybytesToInt(buf, 26));
		config.setT2(Transform.mybytesToInt(buf, 30));
		config.setYD(Transform.mybytesToInt(buf, 34));
		config.setJZ(Transform.mybytesToInt(buf, 38));
		config.setYDmin(Transform.mybytesToInt(buf, 42));
		config.setVpass(Transform.mybytesToInt(buf, 46));
		config.setNum_correct_point(Transform.mybytesToInt(buf, 50));
		config.setStandby_time(Transform.mybytesToInt(buf, 54));
		config.setTemp1(Transform.mybytesToInt(buf, 58));
		config.setTemp2(Transform.mybytesToInt(buf, 62));
		config.setTemp3(Transform.mybytesToInt(buf, 66));
		config.setTemp4(Transform.mybytesToInt(buf, 70));
		config.setTemp5(Transform.mybytesToInt(buf, 74));
		config.setTemp6(Transform.mybytesToInt(buf, 78));
	}
	
	
	/**
	 * 这个函数定义于数据收发时调用，主要用于实现数据的存储和无存储数据的增加
	 */
	public void save_index_intoDB(Tb_index tb_index)
	{
		// Shot types of 7 and above are not stored.
		Log.w("DB", "add--one--index");
		if((tb_index.getshot_type())>=TAP_TYPE_KONGHUI)//过滤空挥数据
		{
			Log.w("tb_index" , "空挥");
		}
		else
		{
			//新增的数据为重新同步的时间为准
			long longtime = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			tb_index.settime(format.format(new Date(longtime)));
			tb_index.setlongtime(longtime);
		
			InaccountDAO inaccountDAO = new InaccountDAO(context);
				
			// Each call asks for the current largest id and uses the next one.
			int id = inaccountDAO.getMaxId();//得到最大id
			tb_index.setid(id+1);
			//把新增节点保存入数据库；
			inaccountDAO.add(tb_index);
			inaccountDAO.close();
			Log.w("temptongbu--Save", "DB_save_Addr"+tb_index.getstartAddr());
		}
	}
	public static String tran_shot_type_str(byte inbyte)
	{
		// Values past the table wrap modulo its length of 8, so 9 gives type_name[1].
		return(type_name[inbyte%type_name.length]);
	}
	
}
