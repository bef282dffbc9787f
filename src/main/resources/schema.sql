CREATE TABLE IF NOT EXISTS nas_baidu_user (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    authorization TEXT,
    uk INTEGER,
    avatar_url TEXT,
    baidu_name TEXT,
    netdisk_name TEXT,
    vip_type INTEGER,
    access_token TEXT,
    refresh_token TEXT,
    expire_time DATETIME,
    expire_point INTEGER,
    liecense_start_time INTEGER,
    liecense_end_time INTEGER,
    is_iot_svip INTEGER,
    is_svip INTEGER,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS nas_device (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    device_id TEXT,
    device_addr TEXT,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS nas_user_device_ref (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    baidu_user_id INTEGER,
    nas_device_id INTEGER,
    uk INTEGER,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS nas_sync_work (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    nas_path TEXT,
    pan_path TEXT,
    status INTEGER,
    sync_status INTEGER,
    is_transfer INTEGER,
    cursor_c TEXT,
    create_by TEXT,
    update_by TEXT,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS nas_sync_work_task_ref (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    work_id INTEGER,
    task_id TEXT,
    fs_id INTEGER,
    local_path TEXT,
    create_by TEXT,
    update_by TEXT,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS nas_task_queue (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    execute_status INTEGER,
    task_status INTEGER,
    work_id INTEGER,
    user_id INTEGER,
    access_token TEXT,
    fs_ids TEXT,
    save_path TEXT,
    device_id TEXT,
    rtype INTEGER,
    r_id TEXT,
    type INTEGER,
    iot_version TEXT,
    auto_sync TEXT,
    list TEXT,
    is_abs INTEGER,
    target_path TEXT,
    use_local_mtime INTEGER
);
