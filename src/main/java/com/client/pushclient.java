/*
 * Command-line tool that sends iOS push notifications through the APNs sandbox gateway, either one
 * notification built from seven arguments or a batch read from a CSV file. For a batch, main calls
 * readCsv to map each device token to its payload, then calls push once per entry. push opens a
 * fresh connection with the PKCS12 certificate, sends, and closes it each time. Failures are
 * printed or logged rather than rethrown.
 */
package com.client;

import com.csvreader.CsvReader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javapns.back.PushNotificationManager;
import javapns.data.Device;
import javapns.data.PayLoad;

import org.apache.log4j.Logger;

/**
 * @description:客户端代码
 *
 */
public class pushclient {
	private static Logger logger = Logger.getLogger(pushclient.class);

	public static void main(String[] args) {
		if (args.length != 7) {
			// Only exactly four arguments with a ".csv" fourth argument select batch mode; any
			// other count besides seven prints the usage line.
			if (args.length == 4 && args[3].endsWith(".csv")) {
				String certificateName = args[0];
				String certificatePassword = args[1];
				String deviceName = args[2];
				Map<String, PayLoad> map = readCsv(args[3]);  
				Set<String> deviceTokens = map.keySet();
				// HashMap iteration order, not file order, decides the sending order.
				for (String deviceToken:deviceTokens){
					System.out.println(deviceToken+"\n");
					System.out.println(map.get(deviceToken));
					push(certificateName, certificatePassword, deviceName, deviceToken, map.get(deviceToken));
				}
				return;
			}
			System.out.println("example:java -jar IOSPushInfo.jar certificateName certificatePassword iphone deviceToken message sound  badge");
			return;
		}
		try {
			PayLoad payload = new PayLoad();// 实例化PayLoad对象
			String certificateName = args[0];// 推送证书名称
			String certificatePassword = args[1];// 推送证书密码
			String deviceName = args[2];// 设备别名
			String deviceToken = args[3];// 设备在apns注册到的deviceToken
			payload.addAlert(args[4]);// 消息内容
			payload.addSound(args[5]);// 消息推送提示声音
			// A non-numeric badge throws NumberFormatException, caught below, so nothing is sent.
			payload.addBadge(Integer.parseInt(args[6]));// 消息推送前端app显示的标记数量
			push(certificateName, certificatePassword, deviceName, deviceToken, payload);// 执行IOS推送动作
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void push(String certificateName, String certificatePassword, 
			String deviceName, String deviceToken, PayLoad payload) {
		String logs = "";
		try {
			PushNotificationManager pushManager = 
					PushNotificationManager.getInstance();// 实例化推送程序管理器工具类
			// The device is stored under deviceName so that getDevice can look it up by that same
			// name before sending.
			pushManager.addDevice(deviceName, deviceToken);// 将设备类型和设备标记添加到设备管理器中
// 初始化和Apns服务器的连接
			pushManager.initializeConnection("gateway.sandbox.push.apple.com", 2195,certificateName, 
					certificatePassword, "PKCS12");
// "gateway.sandbox.push.apple.com"为apple消息推送测试环境
// 获取发送设备
			Device client = pushManager.getDevice(deviceName);
			pushManager.sendNotification(client, payload);// 执行IOS消息推送动作
			pushManager.stopConnection();// 关闭连接
			logs = "消息发送完成，记录";
			logger.info(logs);
			System.out.println(logs);
		} catch (Exception e) {
			logs = "消息推送异常..." + e.getMessage();
			logger.error(logs);
			System.out.println("消息推送异常..." + e.getMessage()+"\n"+"deviceToken:"+deviceToken);
		}
	}
	  public static Map<String,PayLoad> readCsv(String csvFilePath){
		String deviceToken;
		Map<String,PayLoad> map = new HashMap<String, PayLoad>();
	      try {
	         ArrayList<String[]> csvList = new ArrayList<String[]>();
	         CsvReader reader = 
	            new CsvReader(csvFilePath,',',Charset.forName("UTF-8"));
	         while(reader.readRecord()) {
	            csvList.add(reader.getValues());
	         }
	         reader.close();
	         for(int row=0; row<csvList.size(); row++) {
		          PayLoad payload = new PayLoad();// 实例化PayLoad对象
		          // Each row needs token, alert, sound and badge in its first four columns; a
		          // short row or non-numeric badge throws and ends the loop. With rows A, B, C
		          // where B is bad, only A is kept. A repeated token replaces the earlier row's
		          // payload.
		          deviceToken = csvList.get(row)[0]; 
		          payload.addAlert(csvList.get(row)[1]);// 消息内容
		 		  payload.addSound(csvList.get(row)[2]);// 消息推送提示声音
		 		  payload.addBadge(Integer.parseInt(csvList.get(row)[3]));// 消息推送前端app显示的标记数量
		 		  System.out.println(deviceToken);
		 		  System.out.println(payload);
				  map.put(deviceToken, payload); 
				  }	

	      } catch(Exception ex) {
		  System.out.println(ex);
	         }
		// If the file cannot be read the map comes back empty and main sends nothing.
		return map;
   	  }
}
