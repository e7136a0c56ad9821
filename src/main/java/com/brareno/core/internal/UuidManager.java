/*
 * Supplies an identifier string for this install that is looked up across apps through a file
 * named by UUID_FILE_NAME. getUuid first checks this app's private files. It then checks the same
 * relative path under every installed app's data folder. Only if both fail does it generate a
 * random UUID. A value found elsewhere or newly made is written back to the private file, so later
 * calls stop at the first step. Lookup failures are logged and become null rather than thrown.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

class UuidManager {
	private static final String UUID_FILE_NAME = "brareno.uuid";

	/**
	 * 내부용 uuid 파일을 지운다.
	 */
	public static void deleteUuidFile(Context context) {
		// Removes only this app's copy; copies under other apps' data folders stay, so the next
		// getUuid may recover the same value from them.
		context.deleteFile(UUID_FILE_NAME);
	}

	/**
	 * 새 UUID 를 생성한다.
	 */
	static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	static String getAloneUuid(Context context) {
		String uuid = generateUuid();
		PPLog.d("pplus", "generate new alone uuid:" + uuid);
		return uuid;
	}

	/**
	 * 설치된 앱들의 data 폴더에서 내 files 폴더와 같은 상대 경로의 파일을 찾는다
	 * 
	 * @return 찾은 파일, 없으면 null
	 */
	private static File getFileFromDevice(Context context, String fileToSearch) {
		File fp = null;
		File fileTry = null;

		// files 폴더의 data 폴더 기준 상대 경로를 구한다
		File fileMyFiles = context.getFilesDir();
		String myFilesFolder = fileMyFiles.getAbsolutePath();

		String myDataFolderName = context.getApplicationInfo().dataDir;
		// Strips the dataDir prefix, e.g. dataDir /data/data/pkg and filesDir /data/data/pkg/files
		// leave /files; this relies on filesDir lying under dataDir.
		myFilesFolder = myFilesFolder.substring(myDataFolderName.length());

		List<ApplicationInfo> applicationList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo app : applicationList) {
			// Each app is probed at its own dataDir plus that suffix, e.g.
			// /data/data/other/files/brareno.uuid; the first existing file wins, in the order
			// getInstalledApplications returns.
			String key = app.dataDir + myFilesFolder;
			fileTry = new File(key, fileToSearch);

			PPLog.d("pplus", "search file in " + app.dataDir);

			if (fileTry.exists()) {
				fp = fileTry;
				PPLog.d("pplus", "searched file in " + app.dataDir);
				break;
			}
		}
		return fp;
	}

	static String getUuid(Context context) {
		String uuid = null;

		uuid = tryGetUuidFromAppContext(context);

		if (uuid == null) {
			uuid = tryGetUuidFromOtherAppContext(context);
		}

		// 못가져왔다면 새로 생성하여 보관한다
		if (uuid == null) {
			uuid = generateUuid();
			// writeUuidToFile only logs a failed write, so this call still returns the new value,
			// but a later call may find no file and generate another.
			writeUuidToFile(context, uuid);
			PPLog.d("pplus", "generate new uuid");
		}

		return uuid;
	}

	static String readUuidFromInputStream(InputStream in) {
		String uuid = null;
		InputStreamReader inReader = null;
		BufferedReader reader = null;

		try {
			inReader = new InputStreamReader(in);
			reader = new BufferedReader(inReader);
			// Only the first line counts; an empty stream gives null, which getUuid treats as not
			// found.
			uuid = reader.readLine();
		} catch (Exception e) {
			PPLog.w("pplus", "falied to read uuid content from input stream" + e);
			// Rethrows the original exception unchanged after the finally block closes both
			// readers, which is why callers catch Throwable.
			throw sneakyThrow(e);
		} finally {
			Util.closeQuietly(reader);
			Util.closeQuietly(inReader);
		}

		return uuid;
	}

	/**
	 * app 영역에서 uuid 를 읽어온다
	 * 
	 * @return uuid, 못찾았다면 null
	 */
	private static String tryGetUuidFromAppContext(Context context) {
		String uuid = null;
		FileInputStream in = null;
		try {
			String[] fileList = context.fileList();
			if (fileList == null) {
				return null;
			}
			for (String f : fileList) {
				if (f.equals(UUID_FILE_NAME)) {
					in = context.openFileInput(UUID_FILE_NAME);
					uuid = readUuidFromInputStream(in);
					PPLog.d("pplus", "got uuid from app local");
					break;
				}
			}
		} catch (Throwable e) {
			PPLog.w("pplus", e);
		} finally {
			Util.closeQuietly(in);
		}
		return uuid;
	}

	/**
	 * 기기안의 App 폴더 영역을 뒤져서 uuid 를 읽어온다
	 * 
	 * @return uuid
	 */
	private static String tryGetUuidFromOtherAppContext(Context context) {
		String uuid = null;
		File file = getFileFromDevice(context, UUID_FILE_NAME);
		InputStream in = null;
		if (file != null) {
			try {
				in = new FileInputStream(file);
				uuid = readUuidFromInputStream(in);
				PPLog.d("pplus", "got uuid from other app " + file.getAbsolutePath());
			} catch (Throwable t) {
				PPLog.w("pplus", t);
			} finally {
				Util.closeQuietly(in);
			}

			// 나만의 영역에 uuid 를 따로 저장.
			if (uuid != null) {
				// Copies the value into this app's private file so the next lookup succeeds
				// locally without another scan.
				writeUuidToFile(context, uuid);
			}
		}
		return uuid;
	}

	static void writeUuidToFile(Context context, String uuid) {
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		BufferedWriter bw = null;

		try {
			fos = context.openFileOutput(UUID_FILE_NAME, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(fos, "utf-8");
			bw = new BufferedWriter(writer);
			bw.write(uuid);
		} catch (Exception e) {
			PPLog.w("pplus", "failed to write uuid to file:" + e);
		} finally {
			Util.closeQuietly(bw);
			Util.closeQuietly(writer);
			Util.closeQuietly(fos);
		}
	}

	// checked 예외를 선언 없이 그대로 다시 던진다
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so a checked
		// exception passes through undeclared; the return type lets callers write throw
		// sneakyThrow(e).
		throw (T) t;
	}
}
