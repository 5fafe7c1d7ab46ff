/*
 * Runs one worker thread, started by the constructor, that handles game server requests one at a
 * time in arrival order. Each synchronized request method appends four things to four parallel
 * vectors: a type tag, the target canvas, a '|'-joined text payload and a sequence number. It then
 * notifies the worker. The run method waits for work and takes the head off every vector together.
 * It decodes the payload according to its type, calls the matching BitmapFont operation, and
 * reports back through the canvas unless stopped was set in the meantime.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Объект типа данного класса обслуживает запросы к удаленному серверу.
 * Очередь запросов реализована на основе векторов.
 */

public final class RequestQueue implements Runnable 
{
  /**
   * The run method compares request types by reference. This works because each enqueue method
   * adds one of these exact instances.
   */
  private static final Integer boardType = new Integer(-1);

  private static final Integer nicknameType = new Integer(-2);

  private static final Integer ratingType = new Integer(-4);

  private static final Integer recommendType = new Integer(-5);
  
  private static final Integer submitType = new Integer(-6);
  
  private static final Integer scoreType = new Integer(-7);  

  /**
   * Equal indices in the four vectors describe one request. Each enqueue adds one element to every
   * vector, and run removes index 0 from all four under the same lock.
   */
  private Vector types = new Vector();

  private Vector callbacks = new Vector();

  private Vector payloads = new Vector();

  private Vector requestIds = new Vector();

  /**
   * This counter is static, so numbers keep rising across all queues. It is only written inside
   * synchronized instance methods.
   */
  private static int requestCounter = 0;

  /**
   * The worker checks this between steps. Once it is set, the result of a request still in flight
   * is dropped instead of reaching the canvas.
   */
  public volatile boolean stopped;

  public RequestQueue() {
    stopped = false;
    // The worker starts at once and blocks in wait until the first request is queued.
    new Thread(this).start();
  }

  /**
   * Reads the stored nickname and passes it to the canvas when the read reports a positive result.
   * Board, rating, recommend and score requests call this before doing their own work.
   */
  private void applyNickname(GameCanvas screen) {
    StringBuffer accountName = new StringBuffer();
    int res = BitmapFont.readValue("nickname", accountName);
    if (!stopped && res > 0)
      screen.setNickname(accountName.toString());
  }

  public final void run() {
    while (!stopped) 
    {
      Integer requestType;
      GameCanvas screen;
      String payload;
      int requestId;
      // Only the dequeuing happens under the lock. The slow server work below runs outside it, so
      // other threads can keep queuing requests.
      synchronized (this) 
      {
        while (types.size() == 0) 
        {
          try 
          {
            // An interrupted or spurious wake-up just loops back to the size check.
            this.wait();
          } 
          catch (InterruptedException ie) {
          }
          
          // This is checked after every wake-up, so a stop ends the thread without taking another
          // request.
          if (stopped)
            return;
        }

        requestType = (Integer) types.elementAt(0);
        screen = (GameCanvas) callbacks.elementAt(0);
        payload = (String) payloads.elementAt(0);
        requestId = ((Integer) requestIds.elementAt(0)).intValue();

        types.removeElementAt(0);
        callbacks.removeElementAt(0);
        payloads.removeElementAt(0);
        requestIds.removeElementAt(0);
      }

      if (requestType == boardType) 
      {
    	  applyNickname(screen);
        // The payload is "key|start|count". For example, "abc|0|10" gives delim 3 and delim2 5, so
        // key is "abc", start is 0 and count is 10.
        int delim = payload.indexOf("|");
        int delim2 = payload.indexOf("|", delim + 1);
        String key = payload.substring(0, delim);
        int start = Integer.parseInt(payload.substring(delim + 1, delim2));
        int count = Integer.parseInt(payload.substring(delim2 + 1));
        DataInputStream res = BitmapFont.loadBoard(start, count, key);
        
        if (res != null) 
        {
          BitmapFont board = new BitmapFont();
          // Success needs a non-negative read result, and continue then skips the error callback.
          // A null stream or a negative read falls through to onBoardError.
          if (board.read(res) > -1 && !stopped)
          {
            screen.onBoardLoaded(board);
          	continue;
          }
        }
        
        if( !stopped )
        	screen.onBoardError();
      } 
      else if (requestType == nicknameType) 
      {
        StringBuffer accountName = new StringBuffer();
        // A positive code means a nickname was found. Zero or a negative code is passed to
        // onNicknameError unchanged.
        int resCode = BitmapFont.readValue("nickname", accountName);
        if (!stopped) 
        {
          if (resCode > 0)
            screen.onNicknameLoaded(accountName.toString());
          else
            screen.onNicknameError(resCode);
        }
      } 
      else if (requestType == ratingType) 
      {
        applyNickname(screen);
        // Without a '|', the whole payload is the rating. requestRating only ever queues the rating, so
        // nickname stays null.
        int delim = payload.indexOf("|");
        int rating;
        String nickname = null;
        if (delim != -1) 
        {
          rating = Integer.parseInt(payload.substring(0, delim));
          nickname = payload.substring(delim + 1);
        } 
        else
        {
          rating = Integer.parseInt(payload);
        }

        int resCode = BitmapFont.sendRating(rating, nickname);
        if (!stopped) 
        {
          // A non-positive send result selects state 60, and a positive one selects state 59.
          if (resCode <= 0)
        	  screen.setState(60);
          else
        	  screen.setState(59);
        }
      } 
      else if (requestType == recommendType) 
      {
    	  applyNickname(screen);
        HttpConnection s = null;
        DataInputStream is = null;
        DataOutputStream os = null;
        Vector res = null;
        try 
        {
          s = BitmapFont.openConnection();
          os = BitmapFont.openOutput(s, 1);
          // Sends a command string, then reads a count. Only when the count is positive are a
          // length and that many UTF strings read.
          os.writeUTF("M7RecommendGame");
          is = BitmapFont.openInput(s);
          int recommendCount = is.readInt();
          if (recommendCount > 0) 
          {
        	int respLength =  is.readInt();
            if( respLength < 0 )
              throw new IOException();
            res = new Vector();
            
            // A respLength of 0 leaves an empty vector, which later selects state 67 rather than
            // 68.
            for( int i = 0; i < respLength; i++ )
              res.addElement( is.readUTF() );
          }
        } 
        catch (Exception err) 
        {
        	// Any failure, including a negative length, throws away partial results, so the
        	// outcome becomes state 68.
        	res = null;
        }
        finally
        {
          // Each stream and the connection are closed in their own try, so one failing close does
          // not stop the others.
          try 
          {
            if (os != null)
              os.close();
            os = null;
          } 
          catch (IOException err) 
          {
          }
          try 
          {
            if (is != null)
              is.close();
            is = null;
          } 
          catch (IOException err) 
          {
          }
          try 
          {
            if (s != null)
              s.close();
            s = null;
          } 
          catch (IOException err) 
          {
          }
        }
        
        
        // A non-empty list gives state 66 and an empty list gives 67. A failure, or a non-positive
        // count that leaves res null, gives 68.
        if (!stopped) 
        {
          if (res != null) 
          {
            if(res.size() > 0)
            	screen.setState(66);
            else
            	screen.setState(67);
          } 
          else
            screen.setState(68);
        }
      } 
      else if( requestType == scoreType )
      {
    	  String key = null;
    	  applyNickname( screen );
          // The payload is "score|replay" or "score|replay|key". requestScore always writes at
          // least one '|', so delim is never -1.
          int delim = payload.indexOf("|");
          // For example, "120|xyz|k" gives delim 3 and delim2 7, so score is 120, replay is "xyz"
          // and key is "k". With "120|xyz", delim2 is -1 and key stays null.
          int delim2 = payload.indexOf("|", delim + 1);          
          String replay;
          int score;
          if( delim2 != -1 ) 
          {
        	  score = Integer.parseInt(payload.substring( 0, delim ) );
        	  replay = payload.substring( delim + 1, delim2 );
        	  key = payload.substring( delim2 + 1 );
          } 
          else
          {
        	  score = Integer.parseInt(payload.substring( 0, delim ) );
        	  replay = payload.substring(delim + 1);
          }

          StringBuffer sb = new StringBuffer();
          int resp = BitmapFont.uploadScore(score, replay, key, sb );
          
          if( !stopped ) 
          {
            // Zero counts as success here, unlike the rating and submit checks, where only a
            // positive result does.
            if (resp >= 0)
            	screen.onScoreUploaded(sb.toString());
            else
            	screen.onUploadError();
          }
      }
      else if( requestType == submitType )
      {    	  
    	  String password = null;
    	  
    	  // payload is "name|password", password empty when none was given
    	  int delim = payload.lastIndexOf('|');
    	  // The split is on the last '|', so the name itself may contain '|'.
    	  if( delim >= 0 )
    	  {
    		// For "bob|", delim is 3, so password becomes "" and payload is cut to "bob". With no
    		// '|' at all, password stays null.
    		password = payload.substring(delim + 1);
    		payload = payload.substring(0, delim );
    	  }
          StringBuffer sb = new StringBuffer();
          int resp = BitmapFont.submit( payload, password, sb );
          
          if( !stopped ) 
          {
        	String msg = sb.toString();  
        	// Non-positive responses count as failure.
        	if( resp <= 0 )
        	{
        		// The result code and message are stored on the canvas before the change to state
        		// 55, so they are already there when that state is entered.
        		screen.submitResult = resp;
        		screen.submitMessage = msg.toCharArray();
        		screen.setState( 55 );
        	}
        	else
        		screen.onSubmitDone( msg );
          }      	  

      }
    }
  }

  /**
   * Every request method follows the same pattern: append to all four vectors inside the lock,
   * then notify the worker waiting in run.
   */
  public final synchronized void requestRecommend(GameCanvas screen) {
    types.addElement(recommendType);
    callbacks.addElement(screen);
    payloads.addElement(null);
    requestIds.addElement(new Integer(++requestCounter));
    notify();
  }

  public final synchronized void requestNickname(GameCanvas screen) {
    types.addElement(nicknameType);
    callbacks.addElement(screen);
    payloads.addElement(null);
    requestIds.addElement(new Integer(++requestCounter));
    notify();
  }
  
  public final synchronized void requestRating( int rating, String nickname,
                                                  GameCanvas screen ) {
    types.addElement(ratingType);
    callbacks.addElement(screen);
    String payload = Integer.toString(rating);
    payloads.addElement(payload);
    requestIds.addElement(new Integer(++requestCounter));
    notify();
  }

  public final synchronized void requestSubmit( String name, String password, GameCanvas screen) 
  {
	    types.addElement( submitType );
	    callbacks.addElement(screen);

	    // Both branches end the name with a '|' segment, so run always finds a separator in a
	    // submit payload.
	    if( password != null )
	    	name = name + '|' + password;
	    else
	    	name = name + '|';
	    payloads.addElement( name );
	    requestIds.addElement( new Integer( ++requestCounter ) );
	    notify();
  }
  
  public final synchronized int requestScore(int score, String replay, String key, GameCanvas screen) 
  {
	    types.addElement(scoreType);
	    callbacks.addElement(screen);
	    // A null replay becomes empty, so the payload always has the score|replay form.
	    if( replay == null )
	    	replay = "";
	    
	    String payload = String.valueOf(score) + '|' + replay;
	    
	    if( key != null )
	    	payload += ( '|' + key );
	    
	    payloads.addElement(payload);
	    requestIds.addElement( new Integer( ++requestCounter ) );
	    notify();
	    // Returns the sequence number given to this request, read while the lock is still held so
	    // no other caller's increment can come between.
	    return requestCounter;
  }

  public final synchronized void requestBoard(String key, int start,
                                             int count, GameCanvas screen) {
    types.addElement(boardType);
    callbacks.addElement(screen);
    if (key == null)
      key = "";
    // The three fields are joined with '|'. For example, key "" with start 2 and count 15 gives
    // "|2|15".
    String payload = key + '|' + start + '|' + count;
    payloads.addElement(payload);
    requestIds.addElement(new Integer(++requestCounter));
    notify();
  }
}
