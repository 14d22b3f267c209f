package com.AltaBex.MobileACS.Client;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.EventDispatcher;
import com.AltaBex.MobileACS.Flags;
import com.AltaBex.MobileACS.MainActivity;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.MonitoringService;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.HttpPacket;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Soap.SoapMessage;
import com.AltaBex.MobileACS.Soap.SoapMessageFactory;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;
import com.AltaBex.MobileACS.Utilities.HttpUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Session<br>
 * Description: This runnable initiates a Session for sending and retrieving
 * SOAP messages from a client
 */
public class Session extends Thread 
{
    /**
     * Holds the socket for sending and receiving data
     */
	protected Socket socket;

    /**
     * Holds source from which HTTP/SOAP data is consumed from
     */
    protected BufferedInputStream input;

    /**
     * Stream onto which HTTP/SOAP data is written to
     */
    protected BufferedOutputStream output;

    /**
     * Request containing the states to transition to
     */
    protected Request request;
    
    /**
     * Queue of left over request
     */
    private Queue<FSMStates> states;

    /**
     * Contains the request number of the last SOAP Message sent
     */
    private String lastRequestNumber;

    /**
     * Contains the current request being processed
     */
    private FSMStates currentState;

    /**
     * Boolean value signalling if a response was recorded/retrieved for the
     * sent SOAP message
     */
    private boolean responded = false;
    
    /**
     * Boolean value signalling if the operation of the current session was
     * performed successfully
     */
    private boolean operationSuccess = true;

    /**
     * Boolean value signalling whether this Session should keep reading
     * messages from the client
     */
    private boolean SessionOn = true;

    //Context
    private Context callerContext;
    
    //MAC
    private String mac;
    
    /**
     * Constructs <code>Session</code> with a specified <code>Socket</code>,
     * <code>Request</code>, and <code>Context</code>.
     *
     * @param s <code>Socket</code> for Session to consume/write data to/from
     * @param r <code>Request</code> containing set of States to transition to
     * @param c <code>Context</code> of the caller
     * @param mac MAC address used in error logs
     */    
	public Session(Socket s, Request r, Context c, String mac) 
	{
		try 
		{			
			this.states = r.getStates();
			this.request = r;
			this.currentState = states.remove();
			this.socket = s;
			this.input = new BufferedInputStream(s.getInputStream());
			this.output = new BufferedOutputStream(s.getOutputStream());
			socket.setSoTimeout(10000);
			this.callerContext=c;
			this.mac=mac;
			this.setSetParamLogId(-1);
		}
		catch (Exception ex) 
		{
			DataManager.addErrorLog(callerContext,"01","",mac,this.getClass().getName());
			System.out.println("Session: " + ex.getMessage());
		}
	}

    /**
     * Constructs <code>Session</code> with a specified <code>Socket</code>,
     * <code>Request</code>, soruce <code>BufferedInputStream</code>,
     * stream <code>BufferedOutputStream</code> and <code>Context</code>.
     *
     * @param s <code>Socket</code> for Session to consume/write data to/from
     * @param r <code>Request</code> containing set of States to transition to
     * @param input <code>BufferedInputStream</code> source of data to be
     * consumed from
     * @param output <code>BufferedOutputStream</code> stream of data to be
     * written to
     * @param c <code>Context</code> of the caller
     * @param mac MAC address used in error logs
     */
	public Session(Socket s, Request r, BufferedInputStream input,
			BufferedOutputStream output, Context c, String mac) 
	{
		try 
		{
			this.states = r.getStates();
			this.request = r;
			this.currentState = states.remove();
			this.socket = s;
			this.input = input;
			this.output = output;
			socket.setSoTimeout(10000);
			this.callerContext=c;
			this.mac=mac;
			this.setSetParamLogId(-1);
		} 
		catch (Exception ex) 
		{
			DataManager.addErrorLog(callerContext,"02","",mac,this.getClass().getName());
			System.out.println("Session: " + ex.getMessage());
		}
	}

    /**
     * Send file via HTTP Respond with the binary file content
     *
     * @param uri
     */	
	protected void provideFile(String uri)
	{
		try	
		{
			socket.setSoTimeout(0);
			FileInputStream fis=MainActivity.getInstance().openFileInput(uri.substring(1));
			ByteBuffer data = ByteBuffer.allocate((int) fis.getChannel().size());
			byte[] buffer = new byte[2048];
			int        bytesRead = -1;
			int		fileSize=0;
			while((bytesRead=fis.read(buffer)) > 0)
			{
			    fileSize+=bytesRead;
			    data.put(buffer, 0, bytesRead);
			}
			fis.close();
			if(Flags.DebugMode)
				System.out.println("Sent a file of the size:"+fileSize);
			byte[] file=data.array();
			byte[] fileToSend=new byte[fileSize];
			for(int i=0 ; i<fileSize ; i++){
				fileToSend[i]=file[i];
			}
			HttpUtilities.sendMessage(output, HttpUtilities.Http200 + "Content-Type: application/octet-stream\r\nConnection: Keep-Alive\r\n",fileToSend,callerContext,mac);
			
	    } 
		catch(Exception e){
			e.printStackTrace();
			DataManager.addErrorLog(callerContext,"03","",mac,this.getClass().getName());
		}
	}

    /**
     * Stores a received config file under the name MAC_DATE.cfg of the
     * currently selected CPE
     *
     * @param file content of the file to store
     */	
	protected void storeFile(byte[] file)
	{
		try	
		{
			
			if(Flags.DebugMode){
				System.out.println("Storing File");
			}
			
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			String now=df.format(new Date());

			//get the MAC
			CPE cpe=DataManager.getCurrentSelectedCPE(callerContext);
			
			//now MAC_DATE
			String filename=cpe.getMAC()+"_"+now;
			
			//check for same DATE
			ArrayList<String> files = DataManager.getConfigFiles(cpe.getMAC(),callerContext);
			int retry=1;
			if(files.contains(filename+".cfg"))
			{
				String tempName=filename+"("+retry+")";
				while(files.contains(tempName+".cfg"))
				{
					retry++;
					tempName=filename+"("+retry+")";
				}
				filename=filename+"("+retry+")";
			}
			filename=filename+".cfg";
			
			//add to db
			DataManager.addConfigFileToDB(cpe.getMAC(),filename,callerContext);
			
			FileOutputStream fos=MainActivity.getInstance().openFileOutput(filename,Context.MODE_PRIVATE);
			fos.write(file);
			fos.close();
			
			
	    } 
		catch(Exception e){
			e.printStackTrace();
			DataManager.addErrorLog(callerContext,"04","",mac,this.getClass().getName());
		}
	}

    /**
     * Process GetParamterResponseMessage and save data within DataManager
     *
     * @param msg GetParamterResponseMessage to retrieve data from
     */			
	private void processGetParameterResponse(SoapMessage msg)
	{
		ArrayList<Pair<String, String>> response = msg.getParameterStructs();
		
		for (int i = 0; i < response.size(); i++) 
		{
			String parameter = response.get(i).first;
			String value = response.get(i).second;
			DataManager.storeParameter(request.getDeviceIndex(),parameter,value);
		}
	}

    /**
     * Adds an Arraylist of FSMStates to the front of the first state in the
     * this sessions FSMStates queue
     *
     * @param newStates Arraylist of FSMStates to be added to the front of the
     * FSMStates queue
     */	
	public void addAdditionalStates(ArrayList<FSMStates> newStates) 
	{
		Queue<FSMStates> container = new LinkedList<FSMStates>();
		container.addAll(newStates);
		while (!states.isEmpty()) 
		{
			container.add(states.remove());
		}

		while (!container.isEmpty()) 
		{
			states.add(container.remove());
		}
	}
	
	private long setParamLogId;
	
    /**
     * Process SetParameterResponseMessage and records its result in the
     * parameter log
     *
     * @param msg SetParameterResponseMessage to retrieve acknowledgement from
     */	
	protected void processSetParameterResponse(SoapMessage msg)
	{
		String result="";
		Log.d("ParamLog","set parameter response");
		// Status 0: the parameters are applied; 1: they are kept and apply later, e.g. after a reboot.
		if(!msg.textOfTag("Status").matches("[01]"))
		{
			this.operationSuccess = false;
			result="Fault";
		}
		else
		{
			result="Success";
		}
		
		Log.d("ParamLog","update log Finish Time");
		DataManager.updateParamLogFinishTime(callerContext, this.getSetParamLogId(), result);
		this.setSetParamLogId(-2);
	}

    /**
     * Based on the current state, an appropriate SOAP Message to be
     * send is retrieved.
     *
     * @param packet HttpPacket with client response message
     */	
	public void doAction(HttpPacket packet) {

		switch (currentState.getAction()) 
		{
		case SendMessage:
			this.lastRequestNumber = CommonUtilities.randomRequestNumber();

			SoapMessage msgToSend = SoapMessageFactory.BuildRequest(
					this, currentState, request.getDeviceIndex(),
					lastRequestNumber);
			
			HttpUtilities.sendMessage(output,
					HttpUtilities.Http200, msgToSend.toString()
							.getBytes(),callerContext,mac);
			
			this.currentState = states.remove();
			break;
		case NoRequest:
			if (packet.isEmpty()) {
				this.closeSession();
				System.out.println("Session terminated successfully");
			}
			break;
		case MonitorDone:
			System.out.println("monitor done");
			this.closeSession();

			MonitoringService.getInstance().verifyResults(request.getDeviceIndex());
			break;
		case Done:
			this.closeSession();
			if (request.doMonitor()) {
				EventDispatcher.checkStatus(request.getDeviceIndex());
			}
			EventDispatcher
					.sendUpdateUIMessage(new UpdateUIMessage(currentState
							.getUIAction(), this.operationSuccess,
							currentState.getAdditionalArgument()),true);
			System.out.println("Session terminated successfully");
			break;
		}
	}

    /**
     * Retrieves the response acknowledgement from the device and stores it
     *
     * @param message TransferCompleteMessage to be parsed
     */
	public void processTransferCompleteResponse(SoapMessage message)
	{
		//success/failed
		String status=message.textOfTag("FaultCode");
		//backup/restore
		String action=message.textOfTag("CommandKey");
		
		String title="";
		//backup
		if(action.equals("ConfigUpload"))
		{
			title="Backup ";
		}
		//restore
		else
		{
			title="Restore ";
		}
		
		String msg="";
		if(action.equals("ConfigUpload"))
		{	
			msg="file has been stored";
		}
		else
		{
			msg="device will reboot in a bit";
		}
		
		if(!status.equals("0"))
		{
			this.operationSuccess=false;
			EventDispatcher.pushNotification(Constants.NotificationType.Warning,title+"failed","");
		}
		else
		{
			this.operationSuccess=true;
			EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.DismissProgressbar,true,"Success!"),false);
			EventDispatcher.pushNotification(Constants.NotificationType.Success,title+"success",msg);
		}
			
		
		SoapMessage response = SoapMessageFactory.buildTransferCompleteResponse(message);
		HttpUtilities.sendMessage(output, HttpUtilities.Http200,response.toString().getBytes(),callerContext,mac);
		
	}
	
    /**
     * Generate InformResponse message and sends it back to the device
     *
     * @param msg InformMessage to generate the response from
     */	
	private void processInform(SoapMessage msg) 
	{
		SoapMessage msgToSend = SoapMessageFactory.buildInformResponse(msg);
		HttpUtilities.sendMessage(output, HttpUtilities.Http200,
				msgToSend.toString().getBytes(), callerContext,mac);
	}
	
    /**
     * Marks the informing device as "On" in the database
     *
     * @param context Context to retrieve the CPE from
     */	
	private void updateDeviceStatus(Context context)
	{
		//update Status
		if(DataManager.CPEExist(request.getDeviceIndex()))
		{
			Context current=null;
			if(MainActivity.getInstance()!=null&&!MainActivity.getInstance().isFinishing())
			{
				current=MainActivity.getInstance();
			}
			else
			{
				current=MonitoringService.getInstance();
			}	
		
			//update status to DB
			String status=DataManager.getDeviceStatusFromDB(current,request.getDeviceIndex());
			CPE cpe=DataManager.getCPE(request.getDeviceIndex(),context);
			if(!status.equals("Default"))
			{
				status.equals("On");
			}
			DataManager.updateDeviceStatusInDB(current,cpe.getMAC(),"On");
		}
	}

    /**
     * Process DownloadResponse message to check if it succeeded
     *
     * @param message DownloadResponse to be analysed
     */	
	public void processDownloadResponse(SoapMessage message)
	{
		String status=message.textOfTag("Status");
		// The transfer and its TransferComplete come before this response, so a failure
		// reported there stands. Status 0 (done) and 1 (done later, as TransferComplete
		// reports) are both success.
		this.operationSuccess=this.operationSuccess&&status.matches("[01]");
	}
	
    /**
     * Process UploadResponse message to check if it succeeded
     *
     * @param message UploadResponse to be analysed
     */	
	public void processUploadResponse(SoapMessage message)
	{
		String status=message.textOfTag("Status");
		// The transfer and its TransferComplete come before this response, so a failure
		// reported there stands. Status 0 (done) and 1 (done later, as TransferComplete
		// reports) are both success.
		this.operationSuccess=this.operationSuccess&&status.matches("[01]");
	}
	
    /**
     * Interprets and preforms an action dependent upon the currently processed
     * Soap Message
     *
     * @param packet HTTPPacket with client response message
     * @param context Context used to update the device status
     */	
	public void dispatchSoapMessage(HttpPacket packet, Context context)
	{
		this.responded = false;
		if (packet.isEmpty())
		{
			this.doAction(packet);
		}
		else
		{
			switch (packet.getSoapMessage().getType()) 
			{
				case DownloadResponse:
					this.processDownloadResponse(packet.getSoapMessage());
					break;
				case TransferComplete:
					this.processTransferCompleteResponse(packet.getSoapMessage());
					this.responded = true;
					break;
				case UploadResponse:
					this.processUploadResponse(packet.getSoapMessage());
					break;
				case Inform:
					this.processInform(packet.getSoapMessage());
					DataManager.setDeviceResponded(request.getDeviceIndex(), true);
					this.updateDeviceStatus(context);
					this.responded = true;
					break;
				case GetParamsResponse:
					if (packet.getSoapMessage().getMessageID().equals(lastRequestNumber))
					{
						processGetParameterResponse(packet.getSoapMessage());
					}
					break;
				case SetParamsResponse:
					if (packet.getSoapMessage().getMessageID().equals(lastRequestNumber))
					{
						processSetParameterResponse(packet.getSoapMessage());
					}
					break;
				default:
					break;
			}

			if (!this.responded) 
			{
				this.doAction(packet);
			}
		}
	}

    /**
     * Closes the connection with the client by sending 204 message
     * followed by closing the existing socket
     */
	protected void closeSession() 
	{
		HttpUtilities.sendMessage(output, HttpUtilities.Http204 + "Connection: close\r\n", "".getBytes(),callerContext,mac);
		this.SessionOn = false;
		try {
		    this.socket.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		//Clear Processing Lock
		Constants.ProcessingLock=false;
		Constants.ConnectionLock.release();
		
		if(setParamLogId>0)
		{
			Log.d("ParamLog","update ParamLog at close Session");
			DataManager.updateParamLogFinishTime(callerContext, this.getSetParamLogId(),"Fault");
		}
		else
		{
			Log.d("ParamLog","session close setParamLogId <0, setParamlog = "+setParamLogId);
		}
	}

    /**
     * Evaluates the HTTP Message sent by client and performs appropriate action
     * based upon that request. Options include: 1. Potential SOAP Message from
     * client; 2. Sending a file to the client; 3. Receiving a file from the
     * client
     */
	@Override
	public void run() {
		HttpPacket packet = null;

		try {
			while(SessionOn)
			{
				packet = HttpUtilities.getMessage(input);
				switch (packet.getHttpType()) 
				{
					case GET:
						if (Flags.DebugMode) 
						{
							System.out.println("Client comes with GET method: "
									+ packet.getURI());
						}
						provideFile(packet.getURI());
						break;
					case PUT:
						if (Flags.DebugMode) 
						{
							System.out.println("Client comes with PUT method: "
									+ packet.getURI());
						}
						storeFile(packet.getRawMessage());
						break;
					case POST:
						if (Flags.DebugMode) 
						{
							System.out.println("Client comes with POST method: "
									+ packet.getURI());
						}

						this.dispatchSoapMessage(packet, callerContext);
						break;
				}
			}
		} catch (SocketTimeoutException e) {
			DataManager.addErrorLog(callerContext,"06","(Connection Time out)",mac,this.getClass().getName());
            if(packet!=null){
            	Log.e("DTVM_Session", "VigorManager_Session: packet.httpType="+packet.getHttpType()+", packet.URI = "+packet.getURI());
            }
            else{
            	Log.e("DTVM_Session", "VigorManager_Session: packet=null");
            }

			Constants.ProcessingLock=false;
			Constants.ConnectionLock.release();
			EventDispatcher.SocketTimeout();
			e.printStackTrace();
			SessionOn = false;
		} catch (Exception e) {
			DataManager.addErrorLog(callerContext,"07","",mac,this.getClass().getName());
			DataManager.addErrorLog(callerContext,"06","(Connection Time out)",mac,this.getClass().getName());
            if(packet!=null){
            	Log.e("DTVM_Session", "VigorManager_Session: packet.httpType="+packet.getHttpType()+", packet.URI = "+packet.getURI());
            }
            else{
            	Log.e("DTVM_Session", "VigorManager_Session: packet=null");
            }
			SessionOn = false;
			
			Constants.ProcessingLock=false;
			Constants.ConnectionLock.release();
			EventDispatcher.SocketTimeout();
			e.printStackTrace();
		} finally {
			try {
			    this.socket.close();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
	}

    /**
     * Context of the caller of this session
     */
	public Context getCallerContext() {
		return callerContext;
	}

	public long getSetParamLogId() {
		return setParamLogId;
	}

	public void setSetParamLogId(long setParamLogId) {
		this.setParamLogId = setParamLogId;
	}
	
	public String getMAC(){
		return mac;
	}
}
