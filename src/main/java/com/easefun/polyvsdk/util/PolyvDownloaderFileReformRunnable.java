/*
 * Rewrites each .m3u8 file found directly inside every download directory. Key URLs are cut down
 * to the key file name, and ts paths get the file's pvid directory prefix. Each file is then
 * written back, and a preferences flag marks the work done.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载文件的修正任务
 * 改正下载的m3u8文件内的密钥和ts路径，添加上pvid目录
 */
public class PolyvDownloaderFileReformRunnable implements Runnable{
	private static final String TAG = PolyvDownloaderFileReformRunnable.class.getSimpleName();

	private final Context context;
	
	public PolyvDownloaderFileReformRunnable(Context context){
		this.context = context;
	}

	@Override
	public void run() {
		// Holding the shared lock and rechecking the flag makes a second queued task return once
		// the first has finished.
		synchronized(PolyvDownloaderFileReform.lock){
			if(context == null)
				return;
			File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
			if(downloadDir == null)
				return;
			// 判断是否改革完毕
			boolean isReform = PolyvSharedPreferences.getDownloadReform(context);
			if(isReform)
				return;
			
			//获取所有的下载目录
			ArrayList<File> mergeSubDir = PolyvDownloadDirUtil.mergeSubDir(downloadDir);

			Pattern keyPattern = Pattern.compile("https?://.*\\.key");
			// Without anchors and with a greedy .*, a match spans from the start of a line to the
			// last .ts on it.
			Pattern tsPattern = Pattern.compile(".*\\.ts");

			// The flag is saved only after all directories are done; a rerun leaves already
			// rewritten files unchanged, since their key lines no longer hold URLs and their ts
			// paths contain a separator without starting with one.
			for(File file : mergeSubDir){
				String[] childrens = file.list();
				if(childrens == null)
					continue;
				for(String children : childrens){
					if(!children.contains(".m3u8"))
						continue;
					File childrenFile = new File(file, children);
					String m3u8Data = PolyvSDKUtil.getFile2String(childrenFile);
					if(TextUtils.isEmpty(m3u8Data))
						continue;

					// 先把#EXT-X-KEY中的密钥地址改为只保留密钥文件名
					Matcher keyMatcher = keyPattern.matcher(m3u8Data);
					if(keyMatcher.find()){
						String keyUrl = keyMatcher.group();
						String key = keyUrl.substring(keyUrl.lastIndexOf("/")+1);
						m3u8Data = m3u8Data.replace(keyUrl, key);
					}

					Matcher tsMatcher = tsPattern.matcher(m3u8Data);
					if(tsMatcher.find()){
						// The name always contains .m3u8 here, so abc_1.m3u8 gives pvid abc_1.
						String pvid = children.substring(0,children.lastIndexOf(".m3u8"));
						String tsPath = tsMatcher.group();
						if(tsPath.indexOf(File.separator)==0){
							// Example: /abcdefghij/x.ts has a separator at index 11, so the prefix
							// /abcdefghij becomes pvid/abcdefghij everywhere; otherwise every
							// /pvid becomes pvid/pvid.
							String crux = tsPath.length() > 11 ? tsPath.substring(11, 12) : "";
							// 如果第12位是路径分隔符
							if(File.separator.equals(crux)){
								String path = tsPath.substring(0, tsPath.lastIndexOf(File.separator));
								m3u8Data = m3u8Data.replace(path, pvid + path);
							} else {
								m3u8Data = m3u8Data.replace(File.separator + pvid, pvid+File.separator+pvid);
							}
						}else if(tsPath.contains(File.separator)){
							// 该ts已经被改变了，说明这其实是没有必要改变pvid的文件
						}else if(tsPath.indexOf(pvid)==0){
							// 如果没有改变pvid
							m3u8Data = m3u8Data.replace(tsPath, pvid + File.separator + tsPath);
							// 改正m3u8的每一个ts文件
							while (tsMatcher.find()) {
								// tsMatcher still scans the text as it was before the first
								// replace, so each later path is found there and rewritten in
								// m3u8Data; paths that already hold a separator are left alone.
								tsPath = tsMatcher.group();
								if(tsPath.contains(File.separator)){
									// 该ts已经被改变了，说明这其实是没有必要改变pvid的文件
								}else if(tsPath.indexOf(pvid)==0){
									// 如果没有改变pvid
									m3u8Data = m3u8Data.replace(tsPath, pvid + File.separator + tsPath);
								}
							}
						}
						// 这里不考虑多vid下面的ts
					}
					// Every file whose name contains .m3u8 and whose content is non-empty is
					// written back, even when no pattern matched.
					Log.d(TAG, "改革"+children+"路径成功");
					// 改正m3u8文件
					PolyvSDKUtil.writeFile(childrenFile, m3u8Data);
				}
			}
			
			//修改完毕之后，则保存更改
			PolyvSharedPreferences.setDownloadReform(context);
		}
	}

}
