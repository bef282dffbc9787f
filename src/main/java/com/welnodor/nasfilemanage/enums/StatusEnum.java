/*
 * Holds the app's shared constant codes: five string keys for NAS SDK file-change notifications,
 * plus a set of nested enums that each pair a numeric code with a Chinese label for task, queue,
 * sync-work, file and user states. Every enum keeps its values in public code and msg fields,
 * which only its constructor sets. QueueTaskStatusEnum is the only one with a lookup from code
 * back to label. The same number means different things in different enums, so callers must use
 * the enum that matches the field they read. SdkFileChangeStatusEnum reuses the string constants
 * as its keys.
 */
package com.welnodor.nasfilemanage.enums;

/**
 * 常用公共状态
 */
public class StatusEnum {
    /**
     * 文件创建
     */
    public static final String SDK_FILE_CREATE = "notify.Create";
    /**
     * 文件删除
     */
    public static final String SDK_FILE_REMOVE = "notify.Remove";

    /**
     * 文件更改
     */
    public static final String SDK_FILE_CHANGE = "notify.Write";

    /**
     * 文件重命名
     */
    public static final String SDK_FILE_RENAME = "notify.Rename";

    /**
     * 文件移动
     */
    public static final String SDK_FILE_MOVE = "notify.Move";


    /**
     * Code 1 marks an enabled item and 0 a closed one.
     */
    public enum WorkStatusEnum {
        IS_NORMAL(1, "正常"),
        IS_CLOSE(0, "关闭");
        public int code;
        public String msg;

        WorkStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Task control actions sent by code. The codes skip 5 and 6, jumping from retry at 4 to remove
     * at 7, so a code is not the ordinal and must be read from the code field. Delete at 3 also
     * removes temp files, while remove at 7 only clears the task.
     */
    public enum TaskStatusEnum {
        TASK_START(0, "开始任务"),
        TASK_WAIT(1, "暂停任务"),
        TASK_CONTINUE(2, "继续任务"),
        TASK_DEL(3, "删除任务，同时删除临时文件"),
        TASK_RETRY(4, "重试失败任务"),
        TASK_REMOVE(7, "清除任务，仅清除，不会删除临时文件");
        public int code;
        public String msg;

        TaskStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Selects how a batch delete picks tasks: 1 uses a list of task ids, 2 clears every task in a
     * given status.
     */
    public enum DelTaskActionStatusEnum {
        DEL_BY_TASK(1, "根据task_ids批量删除任务"),
        DEL_BY_STATUS(2, "根据状态清空任务");
        public int code;
        public String msg;

        DelTaskActionStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    public enum TaskActionTypeStatusEnum {
        UPLOAD(1, "上传任务"),
        DOWNLOAD(2, "下载任务");

        public int code;
        public String msg;

        TaskActionTypeStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Status groups for clearing: 1 covers waiting, running and paused tasks together, 2 finished
     * ones and 3 failed ones.
     */
    public enum TaskActionStatusStatusEnum {
        STATUS_WAIT(1, "清空等待中、进行中、暂停中的任务"),
        STATUS_FINISH(2, "清空完成的任务"),
        STATUS_FAIL(3, "清空失败的任务");

        public int code;
        public String msg;

        TaskActionStatusStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Filters which tasks are included: 0, the default, means both automatic and manual, 1
     * automatic only and 2 manual only.
     */
    public enum TaskActionAutoSyncStatusEnum {
        SYNC_ALL(0, "包含自动任务和手动任务(默认)"),
        SYNC_AUTO(1, "仅包含自动任务"),
        SYNC_MACHINE(2, "仅包含手动任务");

        public int code;
        public String msg;

        TaskActionAutoSyncStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    public enum FileDiffStatusEnum {
        CREATE(0, "创建"),
        DELETE(1, "删除");

        public int code;
        public String msg;

        FileDiffStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Whether a work item runs automatically: 1 yes, 0 no, with MACHINE as the manual case.
     */
    public enum WorkAutoStatusEnum {
        AUTO(1, "是"),
        MACHINE(0, "否");

        public int code;
        public String msg;

        WorkAutoStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }


    /**
     * Name-conflict policy: 0 fails, 1 renames automatically and 3 overwrites; 2 is not a defined
     * value here.
     */
    public enum FileStrategyRtypeEnum {
        FILE_FAIL(0, "不重命名，文件名冲突返回失败"),
        FILE_RENAME(1, "文件名冲突自动重命名"),
        FILE_COVER(3, "文件名冲突覆盖");

        public int code;
        public String msg;

        FileStrategyRtypeEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Sync direction: 0 both ways, 1 upload from the NAS to the cloud drive, 2 download to the
     * NAS.
     */
    public enum WorkSyncStatusEnum {
        ALL(0, "双向同步"),
        UPLOAD(1, "上传至网盘"),
        DOWNLOAD(2, "下载至群晖");

        public int code;
        public String msg;

        WorkSyncStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Directory flag: 1 means a directory and 0 means anything else, even though FILE is declared
     * second.
     */
    public enum BaiduFileStatusEnum {
        DIRECTORY(1, "目录"),
        FILE(0, "非目录");

        public int code;
        public String msg;

        BaiduFileStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Whether more pages remain in a listing: 1 yes, 0 no.
     */
    public enum BaiduFileHasMoreEnum {
        HAS_MORE_YES(1, "有"),
        HAS_MORE_NO(0, "无");

        public int code;
        public String msg;

        BaiduFileHasMoreEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    public enum NasVipStatusEnum {
        IS_VIP_YES(1, "是"),
        IS_VIP_NO(0, "否");

        public int code;
        public String msg;

        NasVipStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Lifecycle of a NAS work item, from 1 waiting through computing, running and paused to 5
     * finished, 6 failed and 7 deleted. These codes start at 1, not 0.
     */
    public enum NasWorkStatusEnum {
        WORK_WAIT(1, "等待中"),
        WORK_COMPUTE(2, "计算中"),
        WORK_RUNNING(3, "进行中"),
        WORK_STOP(4, "暂停中"),
        WORK_FINISH(5, "已完成"),
        WORK_FAIL(6, "失败"),
        WORK_DEL(7, "已删除");

        public int code;
        public String msg;

        NasWorkStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * 文件类型-1视频/2音乐/3图片/4文档/5应用/6其他/7种子
     */
    public enum PanFileTypeEnum {
        VIDEO(1, "视频"),
        MUSIC(2, "音乐"),
        PIC(3, "图片"),
        WORD(4, "文档"),
        APP(5, "应用"),
        OTHER(6, "其他"),
        SEED(7, "种子");

        public int code;
        public String msg;

        PanFileTypeEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Transfer mode: 0 syncs only file changes, 1 starts a full sync at once.
     */
    public enum FileTransferStatusEnum {
        NO(0, "仅文件变化同步"),
        YES(1, "立即全量同步");

        public int code;
        public String msg;

        FileTransferStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * Queue run state, where 0 is running and 1 paused, the opposite sense of WorkStatusEnum's 1
     * for normal.
     */
    public enum QueueExcuteStatusEnum {
        RUNNING(0, "正常"),
        WAIT(1, "暂停");

        public int code;
        public String msg;

        QueueExcuteStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }


    public enum QueueTaskStatusEnum {
        UPLOAD(1, "上传"),
        DOWNLOAD(2, "下载");

        public int code;
        public String msg;

        QueueTaskStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Finds the label by a linear scan over the values: 2 yields the download label and 5
         * yields an empty string. The comparison unboxes code, so a null argument throws
         * NullPointerException.
         */
        public static String getMsgByCode(Integer code){
            QueueTaskStatusEnum[] values = QueueTaskStatusEnum.values();
            for (QueueTaskStatusEnum item : values) {
                if(item.code==code){
                    return item.msg;
                }
            }
            return "";
        }

    }


    /**
     * Unbind flag: 0 not unbound, 1 unbound.
     */
    public enum LogoutStatusEnum {
        UN_BIND_NO(0, "否"),
        UN_BIND_YES(1, "是");

        public int code;
        public String msg;

        LogoutStatusEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /**
     * 群晖sdk文件变化状态
     */
    public enum SdkFileChangeStatusEnum {
        /**
         * Each key is one of the notify strings above, so a raw SDK event name can be matched
         * against key. The move label also covers creation.
         */
        FILE_CREATE(SDK_FILE_CREATE, "新建"),
        FILE_REMOVE(SDK_FILE_REMOVE, "删除"),
        FILE_CHANGE(SDK_FILE_CHANGE, "变化"),
        FILE_RENAME(SDK_FILE_RENAME, "重命名"),
        FILE_MOVE(SDK_FILE_MOVE,"移动/新建")
        ;

        public String key;
        public String msg;

        SdkFileChangeStatusEnum(String key, String msg) {
            this.key = key;
            this.msg = msg;
        }
    }

}
