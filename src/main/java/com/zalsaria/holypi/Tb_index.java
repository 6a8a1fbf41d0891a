/*
 * Holds one record of 22 values as private fields, with a getter and a setter for each and no
 * logic between them. A record is filled either all at once through the full constructor or one
 * field at a time through setters after the no-argument constructor.
 */
package com.zalsaria.holypi;

public class Tb_index {
	private int _id;						//	主键
	private String time;						//	时间
	private int is_data;						//	是否有数据
	private int is_delete;					//	是否删除
	private int shot_type;					//	击球类型
	private int num_round;					//	回合数
	private int startAddr;					//	当前的数据起始放置地址
	private int speed;						//	速度
	private int power;						//	力度
	private int length;
	private int tap_moment;					// 	触拍时刻
	private int play_times;					//	正反手次数
	private int sum_powers;					//	总米数
	private int angle_of_pitch;				//	挥拍仰角
	private int angle_of_face;				//	拍面角
	private int fore_back_hand;				//	判断是否有意的击球
	private int score;						//	附加属性a
	private int bbb;						//	附加属性b
	private int ccc;						//	附加属性c
	/**
	 * Stored separately from the String time field; nothing here keeps the two in step.
	 */
	private long longtime;					//	时间
	private String user;						//	用户
	/**
	 * Kept as an int, like is_data and is_delete, with no check on which values are allowed.
	 */
	private int bUpload;					//	是否上传服务器
	
	/**
	 * Leaves every int and long at 0 and both Strings null until setters run.
	 */
	public Tb_index(){
		
	}
	
	/**
	 * Arguments are assigned strictly by position. Because 19 of them are int, swapping two still
	 * compiles and stores values in the wrong fields, so callers must follow this exact order.
	 */
	public Tb_index(int id, String time, int is_data, int is_delete, int shot_type, int num_round,
			int startAddr, int speed, int power, int length, int tap_moment, int play_times,
			int sum_powers, int angle_of_pitch, int angle_of_face, int fore_back_hand, int score, int bbb, int ccc, long longtime, String user, int bUpload){
		this._id = id;
		this.time = time;
		this.is_data = is_data;
		this.is_delete = is_delete;
		this.shot_type = shot_type;
		this.num_round = num_round;
		this.startAddr = startAddr;
		this.speed		= speed;
		this.power		= power;   
		this.length		= length;
		this.tap_moment	= tap_moment;
		this.play_times	= play_times;
		this.sum_powers	= sum_powers;
		this.angle_of_pitch = angle_of_pitch;
		this.angle_of_face = angle_of_face;
		this.fore_back_hand = fore_back_hand;
		this.score = score;
		this.bbb = bbb;
		this.ccc = ccc;
		this.longtime =	longtime;
		this.user = user;
		this.bUpload = bUpload;
	}
	    
    
    /**
     * Getters return the stored values unchanged. Their names mix casing (getid, getScore,
     * getUpload for bUpload), so each must be called by its exact spelling.
     */
    public int     getid(){					return this._id;     				}					
    public String  gettime(){				return this.time;					}
    public int     getis_data(){			return this.is_data;				}
    public int     getis_delete(){			return this.is_delete;				}
    public int     getshot_type(){			return this.shot_type;				}
    public int     getnum_round(){			return this.num_round;				}
    public int     getstartAddr(){			return this.startAddr;				}
    public int     getspeed(){				return this.speed;					}
    public int     getpower(){				return this.power;					}
    public int     getlength(){				return this.length;					}
    public int     gettap_moment(){			return this.tap_moment;				}
    public int     getplay_times(){			return this.play_times;				}
    public int     getsum_powers(){			return this.sum_powers;				}
    public int     getangle_of_pitch(){		return this.angle_of_pitch;			}
    public int     getangle_of_face(){		return this.angle_of_face;			}
    
    public int getFore_back_hand() {		return fore_back_hand;				}
    public int 		   getScore(){			return this.score;					}
    public int 		   getbbb(){			return this.bbb;					}
    public int 		   getccc(){			return this.ccc;					}
    public long		   getlongtime(){		return this.longtime;				}
    public String getuser(){				return this.user;			}
    public int		   getUpload(){			return this.bUpload;				}
    

    /**
     * Setters overwrite one field with no validation; setstartAddr takes a differently named
     * parameter but still writes startAddr.
     */
    public void setid(int mid){							this._id = mid;						}					
    public void settime(String mtime){					this.time = mtime;					}
    public void setis_data(int mis_data){				this.is_data = mis_data;			}
    public void setis_delete(int mis_delete){			this.is_delete = mis_delete;		}
    public void setshot_type(int mshot_type){			this.shot_type = mshot_type;		}
    public void setnum_round(int mnum_round){			this.num_round = mnum_round;		}
    public void setstartAddr(int mstart_point){			this.startAddr = mstart_point;		}
    public void setspeed(int mspeed){					this.speed = mspeed;				}
    public void setpower(int mpower){					this.power = mpower;				}
    public void setlength(int mlength){					this.length = mlength;				}
    public void settap_moment(int mtap_moment){			this.tap_moment = mtap_moment;		}
    public void setplay_times(int mplay_times){			this.play_times = mplay_times;		}
    public void setsum_powers(int msum_powers){			this.sum_powers = msum_powers;		}
    public void setangle_of_pitch(int mangle_of_pitch){	this.angle_of_pitch = mangle_of_pitch;}
    public void setangle_of_face(int mangle_of_face){	this.angle_of_face = mangle_of_face;}
    
    public void setFore_back_hand(int fore_back_hand) {
		this.fore_back_hand = fore_back_hand;
	}
    public void setScore(int mscore){					this.score = mscore;				}
    public void setbbb(int mbbb){						this.bbb = mbbb;					}
    public void setccc(int mccc){						this.ccc = mccc;					}
    public void setlongtime(long mlongtime){			this.longtime = mlongtime;			}
    public void setuser(String muser){				this.user = muser;			}
    public void setUpload(int mUpload){					this.bUpload = mUpload;				}

}
