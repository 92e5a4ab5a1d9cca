package pribenex;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * 发送短信
 */
public class MessageConnectionImpl implements MessageConnection{

	private final String type;
	private MessageListener listener;
	private static final long TIMER_LENGTH = 500L;
	
	public MessageConnectionImpl(String type){
		
		this.type = type;
		listener = null;
	}
	
	/**
	 * 创建新的Message对象，其类型取决于type参数的值
	 * Creates a new Message object of the specified type. 
	 * Supported message types include: text ("text"), 
	 * binary ("binary"). 
	 * 
	 * @param type type of message to be created
	 * @return Message created message, or null for an unsupported type
	 */
	public Message newMessage(String type) {

		// Putting the literal first makes a null type fall through to null instead of throwing.
		if ("text".equals(type)){
			return new TextMessageImpl(type,null);
		}
		else if ("binary".equals(type)){
			return new BinaryMessageImpl(type,null);
		}
		else{
			return null;
		}
	}

	/**
	 * Simulates sending the specified message by waiting 500 ms. 
	 * 
	 * @param msg the message to be sent.
	 * @throws IllegalArgumentException if msg is null
	 */
	public void send(Message msg) throws IOException,
			InterruptedIOException {
		if (msg == null){
			throw new IllegalArgumentException("parameter can not be null");
		}
		System.out.println("开始发送短信,请等待500毫秒...");
        try{
        	// An interrupt cuts the wait short, but send still returns normally and prints the
        	// completion line.
        	Thread.sleep(500);
        }
        catch(InterruptedException e){
        	
        }
        System.out.println("发送完毕，请查看模拟器所显示的结果");
	}

	/**
	 * Closes the connection; there is nothing to release. 
	 */
	public void close() throws IOException {

	}

	/**
	 * Determines the number of segments necessary to send a message. 
	 * A SMS implementation typically has to use segmentation in order
	 * to send a message, for example if the message is long.
	 * 
	 * @param msg message that should be sent
	 * @return	the number of segments that is needed to send the 
	 *  <code>msg</code> parameter, 1 indicates no segmentation
	 */
	public int numberOfSegments(Message msg) {
		
		if ( msg instanceof TextMessageImpl){
			// Every 70 characters add a segment, so 69 characters give 1, 70 give 2 and 140 give
			// 3.
			return ((TextMessageImpl)msg).data.length() / 70 + 1;
		}
		else{
			// Binary messages, other types and null all count as one segment.
			return  1;
		}
	}

}
