/*
 * Decodes a byte stream into chars using an encoding that is either chosen by the caller or
 * guessed from the first buffer. Both read methods switch on that encoding and call a per-encoding
 * decoder. Every decoder pulls bytes through one buffer, which is refilled from the stream when it
 * runs out. GBK decoding looks codes up in a static table that initGBKMap loads once and all
 * readers share.
 */
package cn.gardario.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class InputStreamReader extends Reader{
	public static final int ISO_8859_1=0;	
	public static final int UNICODEBE=1;
	public static final int UNICODELE=2;			
	public static final int UTF8=3;
	public static final int GBK=4;
	
	/**
	 * Holds one two-byte entry per GBK code, low byte first; readGBK indexes it, so it must be
	 * loaded before any GBK text is read.
	 */
	private static byte[] MAP_GB2UC=null;
	
	private InputStream is;
	private int position=0;
	private int bufferedSize=0;
	private byte[] buffer;
	private int enc;
	
	public InputStreamReader(InputStream is){
		this.is=is;
		buffer=new byte[2048*2-1];
		try {			
			bufferedSize=is.read(buffer);
		}catch(Exception e){
		}
		// The bytes just read stay in the buffer; getCodeType moves position past any byte-order
		// mark so the mark is never returned as a char.
		enc=getCodeType(buffer);	
	}
	
	public InputStreamReader(InputStream is,int enc){
		this.is=is;
		this.enc=enc;	
		buffer=new byte[2048*2-1];
	}
	
	public InputStreamReader(InputStream is,int enc,int bufferSize){
		this.is=is;
		this.enc=enc;
		
		buffer=new byte[bufferSize];
	}

	public void close() throws IOException {
		is.close();
		
		buffer=null;
	}

	public int read(char[] cbuf, int off, int length) throws IOException {
		int end=off+length,pos=off;  
			
		switch(enc){
		case UNICODELE:
			for(;pos<end;pos++){
				int b=readUnicodeLE();
				if(b<0)break;
				cbuf[pos]=(char)b;						
			}			
			break;
		case UNICODEBE:
			for(;pos<end;pos++){
				int b=readUnicodeBE();
				if(b<0)break;
				cbuf[pos]=(char)b;						
			}
			break;
		case GBK:
			for(;pos<end;pos++){
				int b=readGBK();
				if(b<0)break;
				cbuf[pos]=(char)b;						
			}					
			break;
		case UTF8:		
			for(;pos<end;pos++){
				int b=readUTF8();
				if(b<0)break;
				cbuf[pos]=(char)b;						
			}
			break;
		default:
			for(;pos<end;pos++){
				int b=readByte();
				if(b<0)break;
				cbuf[pos]=(char)b;						
			}
			break;
		}	
		
		// Stops at the first negative decoder result, so a short tail gives a partial count; -1
		// comes back only when no char was stored.
		return pos>off ? pos-off : -1;
	}
	
	public long skip(long n) throws IOException {
		 long i=0;
         for (;i<n;i++){                 
             if(read()<0){
            	 break;
             }
         }
         
         return i;		
	}	

	public int read() throws IOException {
		int b=-1;
		
		switch(enc){
		case UNICODELE:
			b=readUnicodeLE();
			break;
		case UNICODEBE:
			b=readUnicodeBE();
			break;
		case GBK:
			b=readGBK();		
			break;
		case UTF8:
			b=readUTF8();				
			break;
		default:
			b=readByte();				
			break;
		}	
		
		return b;
	}
	
	public int readUTF8() throws IOException{
		int b=readByte();
		if(b>=0){					
			// A lead byte 110xxxxx takes one continuation byte and 1110xxxx takes two; for example
			// E4 B8 AD gives (4<<12)|(0x38<<6)|0x2D = 0x4E2D. Other bytes, four-byte leads among
			// them, come back unchanged.
			if(b>>5==0x06){
				b=((b&(0x1f))<<6)|((readByte())&0x3f);			
			}else if(b>>4==0x0e){					
				b=((b&(0x0f))<<12)|((readByte()&0x3f)<<6)|((readByte())&0x3f);			
			}
		}
		
		return b;
	}
	
	public int readGBK() throws IOException{
		int b=readByte();
		// Bytes up to 0x80 pass through as they are. Each lead byte starts a row 0xBE slots wide,
		// and trail bytes above 0x7E skip one slot; for example B0 A1 gives (161-64-1+47*190)*2 =
		// 18052, the offset of a two-byte table entry.
		if(b>0x80){
			b-=0x81;
			
			int b1=readByte();					
			b=(b1-0x40-(b1>0x7e ? 1 : 0)+b*0xbe)<<1;
			if(b>-1 && b<MAP_GB2UC.length-1 ){
				b=(MAP_GB2UC[b]&0xff)|(MAP_GB2UC[b+1]&0xff)<<8;	
			}		
		}	
		
		return b;
	}
	
	public int readUnicodeBE() throws IOException{
		int b=readByte();
		if(b>=0){						
			b=((b<<8)|(readByte()));						
		}
		return b;
	}	
	
	public int readUnicodeLE() throws IOException{
		int b=readByte();
		if(b>=0){						
			// The first byte is the low byte and the second is shifted into bits 8 to 15.
			b|=((readByte()<<8));						
		}
		return b;
	}	
		
	private int readByte() throws IOException{
		int b=-1;
		if(position<bufferedSize){
			b=buffer[position++]&0xff;
		}else{
			// A refill that returns -1 makes bufferedSize negative, so the call returns -1; each
			// later call tries the stream again.
			bufferedSize=is.read(buffer);
			position=0;
			if(position<bufferedSize){
				b=buffer[position++]&0xff;
			}
		}				
		
		return b;
	}	
	
	public static void initGBKMap(InputStream gbkmapis) throws IOException{
		try{
			// The table is sized from available() and filled by a single read; any exception
			// leaves it null.
			MAP_GB2UC=new byte[gbkmapis.available()];
			gbkmapis.read(MAP_GB2UC);		
		}catch(Exception e){
			MAP_GB2UC=null;
		}finally{
			gbkmapis.close();
		}
	}
	
	private int getCodeType(byte[] head){
		int code;
		// Checks for the UTF-16 LE, UTF-16 BE and UTF-8 byte-order marks in that order, setting
		// position so the mark is skipped.
		if(head[0]==(byte)0xff && head[1]==(byte)0xfe){			
			code=UNICODELE;			
			position=2;
		}else if(head[0]==(byte)0xfe && head[1]==(byte)0xff){
			code=UNICODEBE;			
			position=2;
		}else if(head[0]==(byte)0xef && head[1]==(byte)0xbb && head[2]==(byte)0xbf){
			code=UTF8;			
			position=3;
		}else{		
			code=isUTF8(head) ? UTF8 : GBK;			
		}
		
		return code;
	}
	
	/**
	 * True only if some byte is non-ASCII and every multi-byte sequence is well formed; a sequence
	 * cut off by the end of the buffer counts, as the rest follows in the stream. Pure ASCII gives
	 * false, so GBK is chosen.
	 */
	boolean isUTF8(byte[] data) {
	    int nBytes = 0;
	    boolean result = false;
	    boolean bAllAscii = true;
	    
	    for (int i = 0; i < data.length; i++) {
	    	
	    	int chr=data[i]&0xff;
	    	
	    	if ((chr&0x80) != 0){
	    		bAllAscii = false;		
	    	}
	
	        if (nBytes == 0) {
	            if (chr >= 0x80) {
	                if (chr >= 0xFC && chr <= 0xFD) {
	                    nBytes = 6;
	                } else if (chr >= 0xF8) {
	                	nBytes = 5;
	                } else if (chr >= 0xF0) {
	                	nBytes = 4;
	                } else if (chr >= 0xE0) {
	                	nBytes = 3;
	                } else if (chr >= 0xC0) {
	                	nBytes = 2;
	                } else {
	                  return result;
	                }
	                nBytes--;
	            }
	        }else {
	            if ((chr&0xC0) != 0x80) {
	            	return result;
	            }
	            nBytes--;
	        }
	    }
	    
	    if (bAllAscii) {
	    } else {
	    	result=true;
	    }
	    
	    return result;
	}
}
