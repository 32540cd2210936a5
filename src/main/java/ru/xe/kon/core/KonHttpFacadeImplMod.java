/*
 * Fetches schedule data over HTTP from a fixed server, parses the newline-separated text reply,
 * and either returns it as a ConnectionResult or writes it into RMS record stores; a separate
 * request obtains an application id. Each request path opens a URL, reads the body with
 * convertStreamToBytes, and then walks its lines with a cursor kept in the lineBegin and lineEnd
 * fields. initGettingString resets that cursor, and every line reader advances it. Because the
 * cursor is instance state, one parse must finish before another starts on the same object. The
 * readers must also be called in the reply's section order: adverts, day times, day infos, then
 * emergency.
 */
package ru.xe.kon.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.model.ConnectionResult;
import ru.xe.kon.core.model.DayInfo;

public class KonHttpFacadeImplMod implements KonHttpFacade{
	private static final String SERVER_URL = "http://prayer-times.example/";
	private static final String MONTH_BEGIN ="MONTH_BEGIN";
	private static final String CITY = "CITY";
	private static final String APPLICATION_ID ="APPLICATION_ID";
	/**
	 * Cursor over the reply text. lineEnd is the index of the newline that ends the line read
	 * last, or -1 when that line ran to the end of the text. lineBegin is the newline before it,
	 * or -1 for the first line.
	 */
	private int lineBegin;
	private int lineEnd;
	
	private static final String NO_CONNECTION_MESSAGE = "Can not connect to server. Please check your Internet connection configurations for application."; 
	
	/**
	 * Must be called before each parse pass, since every line reader continues from the field
	 * values the previous reader left.
	 */
	private void initGettingString(){
		lineBegin=0;
		lineEnd = -1;
	}
	
	/**
	 * Returns the next line without its newline, or null once a line with no trailing newline has
	 * been read. For "2\nA\nB", successive calls return "2" (lineEnd 1), "A" (lineEnd 3), and "B"
	 * (lineEnd -1). The next call returns null because -1 is below lineBegin 3.
	 */
	private String getString(String dataString){
		String line;
		// The lineBegin!=0 test keeps the fresh state (0, -1) from counting as exhausted.
		if(lineEnd<lineBegin && lineBegin!=0){
			return null;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.indexOf('\n', lineBegin+1);
		if(lineEnd==-1){
			line = dataString.substring(lineBegin+1);
		}
		else{
			line = dataString.substring(lineBegin+1,lineEnd);
		}
		return line;
	}
	
	/**
	 * Takes the text before the first newline and deletes that text, with its newline, from the
	 * caller's buffer. When there is no newline, the whole content is returned.
	 */
	private String getString(StringBuffer dataString){
		String result = null;
		int i;
		if(dataString.length()==0){
			return null;
		}
		else if(dataString.length()==1){
			if(dataString.charAt(0)=='\n'){
				dataString = new StringBuffer();
				return null;
			}
			else{
				dataString = new StringBuffer();
				return dataString.toString();
			}
		}
		else{
			// Leaves i at the first newline, or at the length when there is none.
			for(i=0;dataString.length()>i && dataString.charAt(i)!='\n';i++);
			if(dataString.length()<=i){
				result=dataString.toString();
				dataString = new StringBuffer();
			}
			else{
				char[] dst = new char[i];
				dataString.getChars(0, i, dst, 0);
				result = new String(dst);
				// Deleting i+1 characters also drops the newline, so the next call starts on the
				// following line.
				dataString.delete(0, i+1);
			}
		}
		return result;
	}
	
	/**
	 * Sends the id, city and month flag, and parses the whole reply into a ConnectionResult. Any
	 * IOException becomes a RuntimeException carrying NO_CONNECTION_MESSAGE. A count line that is
	 * not a number, including an empty one, also raises a RuntimeException.
	 */
	public ConnectionResult getData(String[] sysData, boolean monthBegin){
		ConnectionResult result = new ConnectionResult(); 
		String[] requestProperties = getRequestProperties(sysData, monthBegin);
		try{
			HttpConnection connection = null;
			StringBuffer data = new StringBuffer();
			// Joins the pairs as key=value, with '&' before every pair but the first. firstSign is
			// 0 only on the first pass. Example result: APPLICATION_ID=7&CITY=1&MONTH_BEGIN=true.
			for(int i=0,firstSign=0;i<requestProperties.length/2;i++,firstSign++){
				if(firstSign==0){
					firstSign = firstSign==0?1:-1;
				}
				else{
					data.append("&");
				}
				data.append(requestProperties[2*i]);
				data.append("=");
				data.append(requestProperties[2*i+1]);
			}
			connection=(HttpConnection)Connector.open(SERVER_URL+"waqitcibaru.php?"+data.toString());
			InputStream in=connection.openInputStream();
			byte[] bytes;
			try{
				// getLength gives -1 when the server sends no length, which switches
				// convertStreamToBytes to chunked reading.
				bytes = convertStreamToBytes(in,(int)connection.getLength());
			}
			finally{
				in.close();
			}
			
			String dataString = new String(bytes, 0, bytes.length, "UTF-8");

			String line;
			int n;
			String[] advertisings;
			DayInfo[] dayInfos;
			DayInfo dayInfo;
			initGettingString();
			//read advertisings
			line = getString(dataString);
			n = 0;
			if(line!=null){
				try{
				n=Integer.parseInt(line);
				}
				catch(java.lang.NumberFormatException ex){
					throw new RuntimeException("line11 = "+line);
				}
			}
			advertisings = new String[n];
			for(int i=0;i<n;i++){
				line = getString(dataString);
				// A reply that ends early stops the filling and leaves the later array slots null.
				if(line==null){
					break;
				}
				advertisings[i]=line;
			}
			result.setAdvertisings(advertisings);
			//read advertisings ended.
			
			//read day infos
			line = getString(dataString);
			n = 0;
			if(line!=null)		try{
				n=Integer.parseInt(line);
			}
			catch(java.lang.NumberFormatException ex){
				throw new RuntimeException("line12 = "+line);
			}
			dayInfos = new DayInfo[n];
			// Each day takes two lines, hours then minutes, and getListFromString splits each into
			// seven numbers.
			for(int i=0;i<n;i++){
				line = getString(dataString);
				if(line==null){
					break;
				}
				dayInfo = new DayInfo();
				dayInfo.setHours(getListFromString(line));
				line = getString(dataString);
				if(line!=null){
					dayInfo.setMinutes(getListFromString(line));
				}
				dayInfos[i]=dayInfo;
			}
			line = getString(dataString);
			n = 0;
			if(line!=null)		try{
				n=Integer.parseInt(line);
			}
			catch(java.lang.NumberFormatException ex){
				throw new RuntimeException("line13 = "+line);
			}
			for(int i=0;i<n;i++){
				line = getString(dataString);
				if(line==null){
					break;
				}
				// Info lines beyond the number of days read are ignored.
				if(i>=dayInfos.length){
					break;
				}
				dayInfos[i].setInfo(line);
			}
			result.setDayInfos(dayInfos);
			//read day infos ended.
			
			//read e-mergency
			line = getString(dataString);
			n = 0;
			if(line!=null)		try{
				n=Integer.parseInt(line);
			}
			catch(java.lang.NumberFormatException ex){
				throw new RuntimeException("line14 = "+line+"!!!");
			}
			// Only the line after a positive count is kept. It is null if the reply ends there.
			if(n >0){
				line = getString(dataString);
				result.setEmagencyInfo(line);
			}
			//read e-mergency ended.
			
		}
		catch(IOException ex){
			throw new RuntimeException(NO_CONNECTION_MESSAGE);
		}
		
		return result;
	}
	
	/**
	 * With a known length, fills an array of exactly that size. If the stream ends first, the
	 * unread tail stays as zero bytes.
	 */
	private byte[] convertStreamToBytes(InputStream in, int length) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if(length != -1){
			byte[] result = new byte[length];
			int offset = 0;
			while(offset<length){
				int count = in.read(result, offset, length-offset);
				if(count<0){
					break;
				}
				offset+=count;
			}
			return result;
		}
		
		byte[] result = new byte[0];
		int chunkLimit = 20;
		byte[] buffer = new byte[1024];
		int len = 0;
		
		int n;
		
		int tailLength = 0;
		int tailIndex = 0;
		
		// without a known length, read up to 20 chunks of 1024 bytes and stop at the end of the stream or at the first chunk ending in a run of zero bytes
		for (int i=0;len<chunkLimit*buffer.length; i++) {
			// Each pass reads into a fresh 1024-byte buffer. The loop stops once the kept total
			// reaches 20 chunks, 20480 bytes.
			buffer = new byte[1024];
			int count = in.read(buffer);
			if(count<0){
				break;
			}
			// If the chunk's last byte is zero, n walks back to the last nonzero byte. count-n>5
			// means at least five trailing zeros. For example, count 100 with bytes 90..99 zero
			// gives n 89 and a tail of 90 bytes. A chunk with fewer trailing zeros is kept whole.
			n = count-1;
			if(buffer[n]==0)
			{
				for(;n>=0 && buffer[n]==0;n--);
				if(count-n>5)
				{
					if(n==0)
					{
						tailIndex = i-1;
						tailLength = buffer.length;
					}
					else
					{
						tailIndex = i;
						tailLength = n+1;
					}
					break;
				}
			}
			len+=count;
			out.write(buffer, 0, count);
		}
		
		// The tail chunk is written only here. When the loop ended at end of stream or at the
		// limit, tailLength is 0 and nothing is added. A tailLength equal to the buffer size also
		// adds nothing.
		if(tailLength != buffer.length)
		{
			len += tailLength;
			out.write(buffer, 0, tailLength);
		}
		
		return out.toByteArray();
	}
	
	/**
	 * Requests a new application id with a fixed query and stores it, trimmed, in result[2].
	 * result is the same array as sysData, so the caller's array is changed in place and then
	 * returned.
	 */
	public String[] registration(String[] sysData){
		String[] result = sysData;
		try{
			HttpConnection connection = null;
			connection=(HttpConnection)Connector.open(SERVER_URL +"yananiqabulitu.php?"+"YANGA_QULLANICI=BISMILLAAHIRRAXMAANIRRAXIIM");
			InputStream in=connection.openInputStream();
			byte[] bytes;
			try{
				bytes = convertStreamToBytes(in,(int)connection.getLength());
			}
			finally{
				in.close();
			}
			
			// Decoded with the platform default charset, unlike the UTF-8 that getData uses.
			String dataString = new String(bytes, 0, bytes.length);
			int n;
			initGettingString();
			//read application id
			String line = getString(dataString);
			n = 0;
			if(line!=null)		try{
				// Only a positive value on the first line makes the next line be read as the id.
				n=Integer.parseInt(line.trim());
			}
			catch(java.lang.NumberFormatException ex){
				// The message includes the response code, response message, body and length,
				// showing what came back instead of a number.
				throw new RuntimeException("line15 = "+line.trim()+"; code="+connection.getResponseCode()+";mesg="+connection.getResponseMessage()+"dataString="+dataString+" connection.getLength()="+connection.getLength());
			}
			if(n >0){
				line = getString(dataString);
				if(line!=null){
					result[2] = line.trim();
				}
			}
			//read application id ended.
			return result;
		}
		catch(IOException ex){
			throw new RuntimeException(NO_CONNECTION_MESSAGE);
		}
	}
	
	/**
	 * Builds three key/value pairs in a fixed order: the id from sysData[2], then the city from
	 * sysData[1], then monthBegin as "true" or "false". The city becomes "1" when Util.isEmpty
	 * reports it empty.
	 */
	private String[] getRequestProperties(String[] sysData, boolean monthBegin){
		String[] result = new String[6];
		result[0] = APPLICATION_ID;
		result[1] = sysData[2];
		String city = sysData[1];
		if(Util.isEmpty(city)){
			city = "1";
		}
		result[2] = CITY;
		result[3] = city;
		result[4] = MONTH_BEGIN;
		result[5] = String.valueOf(monthBegin);
		
		return result;
	}
	
	/**
	 * Splits a space-separated line into seven Integers and pads the missing positions with -1.
	 * For example, "5 12 18" gives 5,12,18,-1,-1,-1,-1, and an empty line gives seven -1 values.
	 * Splitting is on single spaces, so two spaces in a row produce an empty token. That token
	 * fails to parse and raises a RuntimeException naming the line, the token and its index.
	 */
	private Integer[] getListFromString(String line){
		Integer[] result = new Integer[7];
		line = line.trim();
		int nextSpace=0;
		int i = 0;
		int prevSpace = -1;
		for(nextSpace = line.length()>0?0:-1;nextSpace>=0;i++){
			nextSpace = line.indexOf(" ", prevSpace+1);
			String s;
			if(nextSpace<0){
				s = line.substring(prevSpace+1).trim();
			}
			else{
				s = line.substring(prevSpace+1, nextSpace).trim();
			}
			int n;
			try{
				n = Integer.parseInt(s);
			}
			catch(java.lang.NumberFormatException ex){
				throw new RuntimeException("line = "+line+"; s = "+ s+"; i = "+String.valueOf(i));
			}
			result[i]=new Integer(n);
			prevSpace = nextSpace;
		}
		for(;i<7;i++){
			result[i]=new Integer(-1);
		}
		return result;
	}
	
	private void normilizeDayInfos(DayInfo[] dayInfos){
		for(int j=0;j<dayInfos.length;j++){
			Integer[] time = dayInfos[j].getHours();
			for(int i=time.length-1;i<6;i++){
				time[i]=new Integer(-1);
			}
			dayInfos[j].setHours(time);
			
			time = dayInfos[j].getMinutes();
			for(int i=time.length-1;i<6;i++){
				time[i]=new Integer(-1);
			}
			dayInfos[j].setMinutes(time);
		}
	}
	
	/**
	 * Sends the same request as getData, but writes each section into its own record store and
	 * puts the emergency line into sysData[0].
	 */
	public void getDataAndSave(String[] sysData, boolean monthBegin){
		RecordStore store = null;
		String[] requestProperties = getRequestProperties(sysData, monthBegin);
		try{
			HttpConnection connection = null;
			StringBuffer data = new StringBuffer();
			for(int i=0,firstSign=0;i<requestProperties.length/2;i++,firstSign++){
				if(firstSign==0){
					firstSign = firstSign==0?1:-1;
				}
				else{
					data.append("&");
				}
				data.append(requestProperties[2*i]);
				data.append("=");
				data.append(requestProperties[2*i+1]);
			}
			connection=(HttpConnection)Connector.open(SERVER_URL+"waqitcibaru.php?"+data.toString());
			// StringWrapper holds the reply in its data field. The StringWrapper overloads below
			// read it through the same cursor.
			StringWrapper dataString = new StringWrapper();
			InputStream in=connection.openInputStream();
			byte[] bytes;
			try{
				bytes = convertStreamToBytes(in,(int)connection.getLength());
			}
			finally{
				in.close();
			}
			
			dataString.data = new String(bytes, 0, bytes.length, "UTF-8");

			String line;
			byte[] writeData;
			int n;
			initGettingString();
			
			n = getStringAndConvertToInt(dataString);
			//read advertisings
			store = KonFacadeImplFile.openRecordStoreForWriting(KonFacadeImplFile.FILE_PREFIX + KonFacadeImplFile.ADV_FILE_NAME);
			// Item i goes to record id i+1. It is added when i is past the current record count
			// and overwritten otherwise, so an existing store is reused rather than recreated.
			for(int i=0;i<n;i++){
				if(!getStringAndSave(dataString, store, i)){
					break;
				}
			}
			// Removes records left from a longer earlier reply, going from the highest index down
			// to n and deleting by id i+1. This relies on ids running from 1 to getNumRecords()
			// without gaps.
			for(int i = store.getNumRecords()-1;i>=n;i--){
				store.deleteRecord(i+1);
			}
			store.closeRecordStore();
			//read advertisings ended.
			
			n = getStringAndConvertToInt(dataString);
			//read time infos
			store = KonFacadeImplFile.openRecordStoreForWriting(KonFacadeImplFile.FILE_PREFIX + KonFacadeImplFile.DAY_INFO_TIME_FILE_NAME);
			// A day is written only when both its lines are present. A missing minutes line stops
			// the loop before that day is stored.
			for(int i=0;i<n;i++){
				Integer[] hs = getStringAndConverToArray(dataString);
				if(hs==null){
					break;
				}
				Integer[] ms = getStringAndConverToArray(dataString);
				if(ms==null){
					break;
				}
				// Each day record is 56 bytes: seven hour ints followed by seven minute ints.
				writeData = convertTimeToByte(hs, ms);
				if(i>=store.getNumRecords()){
					store.addRecord(writeData, 0, writeData.length);
				}
				else{
					store.setRecord(i+1, writeData, 0, writeData.length);
				}
			}
			for(int i = store.getNumRecords()-1;i>=n;i--){
				store.deleteRecord(i+1);
			}
			store.closeRecordStore();
			//read time infos ended.
			
			//read month infos
			n = getStringAndConvertToInt(dataString);
			// When monthBegin is false, the info lines are skipped rather than stored, so the
			// cursor still reaches the emergency section in step.
			if(!monthBegin){
				for(int i=0;i<n;i++){
					getStringAndSkip(dataString);
				}
			}
			else{
				store = KonFacadeImplFile.openRecordStoreForWriting(KonFacadeImplFile.FILE_PREFIX + KonFacadeImplFile.DAY_INFO_FILE_NAME);
				for(int i=0;i<n;i++){
					if(!getStringAndSave(dataString, store, i)){
						break;
					}
				}
				for(int i = store.getNumRecords()-1;i>=n;i--){
					store.deleteRecord(i+1);
				}
				store.closeRecordStore();
			}
			//read month infos ended.
			
			//read emergency
			n = getStringAndConvertToInt(dataString);
			if(n>0){
				// getString shares the lineBegin/lineEnd cursor, so it continues right after the
				// last section read.
				line = getString(dataString.data);
				sysData[0]=line;
			}
			//read emergency ended.		
		}
		catch(IOException ex){
			throw new RuntimeException(NO_CONNECTION_MESSAGE);
		}
		catch(RecordStoreException ex){
			// Closes the store that is currently open before reporting, so the failure does not
			// leave it open. A failure while closing gets its own message.
			if(store!=null)try{
				store.closeRecordStore();
			}
			catch(RecordStoreException ex1){
				throw new RuntimeException("Store data problems on close record store");
			}
			throw new RuntimeException("Store data problems");
		}
	}
	
	/**
	 * Converts the next line to bytes with KonFacadeImplFile.convertStringToByte and writes it to
	 * record id i+1, adding a record when i is past the count. Returns false without writing once
	 * the cursor is exhausted.
	 */
	private boolean getStringAndSave(String dataString, RecordStore store, int i) throws RecordStoreNotOpenException, RecordStoreException{
		String line;
		if(lineEnd<lineBegin && lineBegin!=0){
			return false;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.indexOf('\n', lineBegin+1);
		byte[] writeData;
		if(lineEnd==-1){
			line = dataString.substring(lineBegin+1);
			writeData = KonFacadeImplFile.convertStringToByte(line);
		}
		else{
			line = dataString.substring(lineBegin+1, lineEnd);
			writeData = KonFacadeImplFile.convertStringToByte(line);
		}
		if(i>=store.getNumRecords()){
			store.addRecord(writeData, 0, writeData.length);
		}
		else{
			store.setRecord(i+1, writeData, 0, writeData.length);
		}
		return true;
	}
	
	/**
	 * Reads the next line as seven Integers through getListFromString, or returns null once the
	 * cursor is exhausted.
	 */
	private Integer[] getStringAndConverToArray(String dataString) throws RecordStoreNotOpenException, RecordStoreException{
		String line;
		if(lineEnd<lineBegin && lineBegin!=0){
			return null;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.indexOf('\n', lineBegin+1);
		if(lineEnd==-1){
			line = dataString.substring(lineBegin+1);
			return getListFromString(line);
		}
		else{
			line = dataString.substring(lineBegin+1,lineEnd);
			return getListFromString(line);
		}
	}
	
	/**
	 * Writes 7 hours then 7 minutes as 4-byte big-endian ints, 56 bytes in all. Both arrays need
	 * at least seven entries, which getListFromString always provides. A null argument gives an
	 * empty array.
	 */
	private byte[] convertTimeToByte(Integer[] hs, Integer[] ms){
		if(hs==null || ms==null){
			return new byte[0];
		}
		ByteArrayOutputStream outB = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(outB);
		try{
			for(int i=0;i<7;i++)
				out.writeInt(hs[i].intValue());
			for(int i=0;i<7;i++)
				out.writeInt(ms[i].intValue());
			out.flush();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		return outB.toByteArray();
	}
	
	/**
	 * Parses the next line as a count. Returns 0 once the cursor is exhausted, and throws a
	 * RuntimeException when the line is not a number.
	 */
	private int getStringAndConvertToInt(String dataString){
		String line;
		if(lineEnd<lineBegin && lineBegin!=0){
			return 0;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.indexOf('\n', lineBegin+1);
		int n = 0;
		try{
			if(lineEnd==-1){
				line = dataString.substring(lineBegin+1);
				n=Integer.parseInt(line);
			}
			else{
				line = dataString.substring(lineBegin+1,lineEnd);
				n=Integer.parseInt(line);
			}
		}
		catch(java.lang.NumberFormatException ex){
			throw new RuntimeException("line12 = "+dataString.substring(lineBegin+1, lineEnd));
		}
		return n;
	}
	
	/**
	 * Moves the cursor past one line without extracting its text.
	 */
	private void getStringAndSkip(String dataString){
		if(lineEnd<lineBegin && lineBegin!=0){
			return;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.indexOf('\n', lineBegin+1);
	}
	
	//Wrapper
	private boolean getStringAndSave(StringWrapper dataString, RecordStore store, int i) throws RecordStoreNotOpenException, RecordStoreException{
		// Same as the String overload, but reads dataString.data. getDataAndSave calls these
		// StringWrapper versions.
		String line;
		if(lineEnd<lineBegin && lineBegin!=0){
			return false;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin+1);
		byte[] writeData;
		if(lineEnd==-1){
			line = dataString.data.substring(lineBegin+1);
			writeData = KonFacadeImplFile.convertStringToByte(line);
		}
		else{
			line = dataString.data.substring(lineBegin+1, lineEnd);
			writeData = KonFacadeImplFile.convertStringToByte(line);
		}
		if(i>=store.getNumRecords()){
			store.addRecord(writeData, 0, writeData.length);
		}
		else{
			store.setRecord(i+1, writeData, 0, writeData.length);
		}
		return true;
	}
	
	/**
	 * Same as the String overload, reading dataString.data.
	 */
	private Integer[] getStringAndConverToArray(StringWrapper dataString) throws RecordStoreNotOpenException, RecordStoreException{
		String line;
		if(lineEnd<lineBegin && lineBegin!=0){
			return null;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin+1);
		if(lineEnd==-1){
			line = dataString.data.substring(lineBegin+1);
			return getListFromString(line);
		}
		else{
			line = dataString.data.substring(lineBegin+1,lineEnd);
			return getListFromString(line);
		}
	}
	
	/**
	 * Same as the String overload, reading dataString.data. An empty or non-numeric line throws.
	 */
	private int getStringAndConvertToInt(StringWrapper dataString){
		String line;
		if(lineEnd<lineBegin && lineBegin!=0){
			return 0;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin+1);
		int n = 0;
		try{
			if(lineEnd==-1){
				line = dataString.data.substring(lineBegin+1);
				n=Integer.parseInt(line);
			}
			else{
				line = dataString.data.substring(lineBegin+1,lineEnd);
				n=Integer.parseInt(line);
			}
		}
		catch(java.lang.NumberFormatException ex){
			throw new RuntimeException("line12 = "+dataString.data.substring(lineBegin+1, lineEnd));
		}
		return n;
	}
	
	/**
	 * Advances past one line of dataString.data, keeping later sections aligned.
	 */
	private void getStringAndSkip(StringWrapper dataString){
		if(lineEnd<lineBegin && lineBegin!=0){
			return;
		}
		lineBegin = lineEnd;
		lineEnd = dataString.data.indexOf('\n', lineBegin+1);
	}
}
