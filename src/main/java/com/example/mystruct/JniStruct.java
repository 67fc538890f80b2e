package com.example.mystruct;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 报文编解码. 原先由本地库StockLib完成, 这里用Java写出, 客户端和模拟服务器共用.
 * 帧: '<' + 包体长度 + 包编号 + 压缩标志(均为小端int32) + 包体 + '>'.
 * 包体里的整数、浮点数为小端, 字符串为长度(int32) + UTF-8字节.
 */
public final class JniStruct {
	/** 包体超过此长度时压缩 */
	public static final int COMPRESS_SIZE=1024;

	/** 按顺序写字段 */
	public static final class Out {
		private final ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		private final ByteBuffer buf=ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

		public Out i(int v){ buf.clear(); buf.putInt(v); bytes.write(buf.array(),0,4); return this; }
		public Out f(float v){ return i(Float.floatToIntBits(v)); }
		public Out d(double v){ buf.clear(); buf.putDouble(v); bytes.write(buf.array(),0,8); return this; }
		public Out s(String v){
			byte[] b=StringToUtf8(v==null?"":v);
			i(b.length);
			bytes.write(b,0,b.length);
			return this;
		}
		public byte[] bytes(){ return bytes.toByteArray(); }
	}

	/** 按顺序读字段; 数据不足时抛出java.nio.BufferUnderflowException */
	public static final class In {
		private final ByteBuffer buf;

		public In(byte[] data){ buf=ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN); }
		public int i(){ return buf.getInt(); }
		public float f(){ return buf.getFloat(); }
		public double d(){ return buf.getDouble(); }
		public String s(){
			byte[] b=new byte[i()];
			buf.get(b);
			return new String(b,StandardCharsets.UTF_8);
		}
		public boolean more(){ return buf.hasRemaining(); }
	}

	public static byte[] PackByte(String endpoint,int cmd,byte[] body){
		int flag=0;
		if(body.length>COMPRESS_SIZE){
			Deflater deflater=new Deflater();
			deflater.setInput(body);
			deflater.finish();
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] chunk=new byte[4096];
			while(!deflater.finished()){
				out.write(chunk,0,deflater.deflate(chunk));
			}
			deflater.end();
			body=out.toByteArray();
			flag=1;
		}
		ByteBuffer frame=ByteBuffer.allocate(14+body.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte)60).putInt(body.length).putInt(cmd).putInt(flag).put(body).put((byte)62);
		return frame.array();
	}

	/** 标志0原样返回, 1解压; 其他标志或坏数据返回null */
	public static byte[] uncompressByte(String endpoint,byte[] data,int flag){
		if(flag==0) return data;
		if(flag!=1) return null;
		Inflater inflater=new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] chunk=new byte[4096];
		try{
			while(!inflater.finished()){
				int n=inflater.inflate(chunk);
				if(n==0&&(inflater.needsInput()||inflater.needsDictionary())) return null;
				out.write(chunk,0,n);
			}
		}catch(DataFormatException e){
			return null;
		}finally{
			inflater.end();
		}
		return out.toByteArray();
	}

	public static byte[] StringToUtf8(String text){
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static String Utf8ToString(byte[] data){
		return new String(data,StandardCharsets.UTF_8);
	}

	/** 登录包: 版本号1或2, 账号, 密码, 客户端编号, 程序版本 */
	public static byte[] LoginByte(String user,String pass,int clientId,String version){
		return new Out().i(1).s(user).s(pass).i(clientId).s(version).bytes();
	}

	public static byte[] LoginByteV2(String user,String pass,int clientId,String version){
		return new Out().i(2).s(user).s(pass).i(clientId).s(version).bytes();
	}

	public static byte[] GetQHStockHistory(int market,String key,String exchange,int period,int start,int end){
		return new Out().i(market).s(key).s(exchange).i(period).i(start).i(end).bytes();
	}

	public static byte[] QuoteByte(ArrayList<MiniTapAPIQuoteWhole> quotes){
		Out out=new Out().i(quotes.size());
		for(MiniTapAPIQuoteWhole q:quotes){
			out.i(q.market).s(q.ContractNoId).s(q.ContractName).d(q.QPreSettlePrice).d(q.QOpeningPrice)
					.d(q.QHighPrice).d(q.QLowPrice).d(q.QLastPrice).i(q.QTotalQty);
		}
		return out.bytes();
	}

	public static ArrayList<MiniTapAPIQuoteWhole> ByteToQuote(byte[] data){
		In in=new In(data);
		ArrayList<MiniTapAPIQuoteWhole> list=new ArrayList<MiniTapAPIQuoteWhole>();
		for(int n=in.i();n>0;n--){
			MiniTapAPIQuoteWhole q=new MiniTapAPIQuoteWhole();
			q.market=in.i();
			q.ContractNoId=in.s();
			q.ContractName=in.s();
			q.QPreSettlePrice=in.d();
			q.QOpeningPrice=in.d();
			q.QHighPrice=in.d();
			q.QLowPrice=in.d();
			q.QLastPrice=in.d();
			q.QTotalQty=in.i();
			list.add(q);
		}
		return list;
	}

	public static byte[] DayInfoByte(ArrayList<QHDayInfo> bars){
		Out out=new Out().i(bars.size());
		for(QHDayInfo b:bars){
			out.i(b.time).f(b.open).f(b.high).f(b.low).f(b.close);
		}
		return out.bytes();
	}

	public static ArrayList<QHDayInfo> ByteToDayInfo(byte[] data){
		In in=new In(data);
		ArrayList<QHDayInfo> list=new ArrayList<QHDayInfo>();
		for(int n=in.i();n>0;n--){
			QHDayInfo b=new QHDayInfo();
			b.time=in.i();
			b.open=in.f();
			b.high=in.f();
			b.low=in.f();
			b.close=in.f();
			list.add(b);
		}
		return list;
	}

	public static byte[] BangOwerByte(QHBangOwerInfo[] rank){
		Out out=new Out().i(rank.length);
		for(QHBangOwerInfo r:rank){
			out.s(r.UserName).s(r.UserNick).d(r.yk).i(r.num);
		}
		return out.bytes();
	}

	public static QHBangOwerInfo[] ByteToBangOwer(byte[] data){
		In in=new In(data);
		QHBangOwerInfo[] rank=new QHBangOwerInfo[in.i()];
		for(int i=0;i<rank.length;i++){
			rank[i]=new QHBangOwerInfo();
			rank[i].UserName=in.s();
			rank[i].UserNick=in.s();
			rank[i].yk=in.d();
			rank[i].num=in.i();
		}
		return rank;
	}

	public static void UserInfoOut(Out out,QHUserInfo u){
		out.i(u.AgentId).s(u.UserName).s(u.UserNick).s(u.UserPass).s(u.safe_pass);
	}

	public static QHUserInfo UserInfoIn(In in){
		QHUserInfo u=new QHUserInfo();
		u.AgentId=in.i();
		u.UserName=in.s();
		u.UserNick=in.s();
		u.UserPass=in.s();
		u.safe_pass=in.s();
		return u;
	}
}
