/*
 * Serves trade configurations from a process-wide cache keyed by absolute path, reparsing a file
 * whenever its modification time no longer matches the cached one. Callers go through
 * getTradeConfig, which checks that the path is an existing regular file before the cache lookup.
 */
package com.icbc.cosp.hrpub.api.inner.tradeCfg;

import com.icbc.cosp.hrpub.util.trx.Component.Log1;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class TradeFileReader {

    /**
     * Cache keyed by absolute path; read without the lock, written only inside the class lock.
     */
    private final static ConcurrentHashMap<String, TradeCfg> tradeMap = new ConcurrentHashMap<String, TradeCfg>();

    public static TradeCfg getTradeConfig(final File cfg_file, final Log1 logger1) throws Exception {
        final Log1 logger = logger1.copy(TradeFileReader.class);
        logger.debug("trade config file=[" + cfg_file.getAbsolutePath() + "]");

        if ((!cfg_file.exists()) || (!cfg_file.isFile())) { // 文件本身不存在
            throw new Exception("file[" + cfg_file.getName() + "] not exists!");
        }

        final TradeCfg tradeCfg = pri_getTradeCfg(cfg_file, logger);
        return tradeCfg;
    }

    private static TradeCfg pri_getTradeCfg(final File cfg_file, final Log1 logger) throws Exception {

        /*
         * 先不加锁从缓存中获取交易配置,文件修改时间一致时直接返回
         */

        TradeCfg existCfg = tradeMap.get(cfg_file.getAbsolutePath());
        // The timestamps are compared exactly, so any change counts as stale, including an older
        // time after a file is restored.
        if (existCfg != null && existCfg.getFileLastModifyTime() == cfg_file.lastModified()) { // 文件存在，并时间戳一致

            logger.debug(
                    "从缓存中直接获取[" + cfg_file.getName() + "]交易配置,修改时间[" + existCfg.getFileLastModifyTime() + "]");
            return existCfg;

        }

        synchronized (TradeFileReader.class) { // 同步其他线程

            // Rechecked under the lock because another thread may have parsed the same file while
            // this one waited; this avoids a second parse.
            existCfg = tradeMap.get(cfg_file.getAbsolutePath());
            if (existCfg != null && existCfg.getFileLastModifyTime() == cfg_file.lastModified()) { // 文件存在，并时间戳一致
                return existCfg;
            }

            TradeCfg tradeCfg = null;
            try {
                tradeCfg = new TradeCfg(cfg_file, logger);
            } catch (Exception e) {
                // On failure, any stale entry is left in place and the next call tries again. The
                // new exception carries only the original message text.
                throw new Exception("读取交易配置文件失败," + e.getMessage());
            }

            tradeMap.put(cfg_file.getAbsolutePath(), tradeCfg);

            return tradeCfg;

        }

    }
}
