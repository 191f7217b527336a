/*
 * Loads a two-way mapping between numeric command ids and command code strings from an internal
 * Dic file when constructed: each child node's name is parsed as the id and its value taken as the
 * code. Each lookup reads one map under that map's own lock and returns null when there is no
 * entry; the stream is closed even when reading fails.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.util.StreamUtil;
import com.tellelor.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 客户端数据包翻译器（命令码转成代码，或代码转成命令码）
 */
public class CommandTranslator {

	private final HashMap<Integer, String> commandCodeById = new HashMap<Integer, String>();
	private final HashMap<String, Integer> commandIdByCode = new HashMap<String, Integer>();

	public CommandTranslator(String filePath) throws IOException {
		InputStream input = null;
		try {
			FileHandle fileHandle = Gdx.files.internal(filePath);
			input = fileHandle.read();
			Dic dic = new Dic(input);
			for (DicNode i : dic.getChildList()) {
				Integer k = StringUtil.parseInt(i.getNodeName());
				String v = i.getValue();
				commandCodeById.put(k, v);
				// If two nodes share a value, the later node's id replaces the earlier one in
				// commandIdByCode, while both ids stay in commandCodeById.
				commandIdByCode.put(v, k);
			}
		} finally {
			StreamUtil.safeClose(input);
		}
	}

	public Integer getCommandId(String commandCode) {
		synchronized (commandIdByCode) {
			return commandIdByCode.get(commandCode);
		}
	}

	public String getCommandCode(int commandId) {
		synchronized (commandCodeById) {
			return commandCodeById.get(commandId);
		}
	}

}
