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

	public Message newMessage(String type, String address) {
		Message message = newMessage(type);
		if (message != null) {
			message.setAddress(address);
		}
		return message;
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
        	// An interrupt cuts the wait short and is reported as an InterruptedIOException.
        	Thread.sleep(TIMER_LENGTH);
        }
        catch(InterruptedException e){
        	throw new InterruptedIOException("interrupted");
        }
        System.out.println("发送完毕，请查看模拟器所显示的结果");
	}

	/**
	 * The simulated connection only sends: there is nothing to receive.
	 */
	public Message receive() throws IOException {
		throw new IOException("nothing to receive");
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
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
			// A segment holds 70 characters, so 70 characters give 1, 71 and 140 give 2 and 141
			// give 3.
			return (((TextMessageImpl)msg).data.length() - 1) / 70 + 1;
		}
		else{
			// Binary messages, other types and null all count as one segment.
			return  1;
		}
	}

}
