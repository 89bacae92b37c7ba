-- ams データベース（MariaDB / MySQL）
-- mariadb -uroot < src/main/sql/amsdb.sql
CREATE DATABASE IF NOT EXISTS amsdb DEFAULT CHARACTER SET utf8mb4;

-- 接続アカウント（context.xml と DB_USER.main が使う）
CREATE USER IF NOT EXISTS 'ams'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'ams'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON amsdb.* TO 'ams'@'localhost';
GRANT ALL PRIVILEGES ON amsdb.* TO 'ams'@'127.0.0.1';

USE amsdb;

-- ユーザー
CREATE TABLE IF NOT EXISTS t_user (
  user_id       VARCHAR(32)  NOT NULL,
  username      VARCHAR(100),
  userpassword  VARCHAR(255),
  useradmin     INT          NOT NULL DEFAULT 0,
  create_date   INT,
  create_time   INT,
  update_date   INT,
  update_time   INT,
  PRIMARY KEY (user_id)
);

-- プロジェクト
CREATE TABLE IF NOT EXISTS t_project (
  project_id    VARCHAR(32)  NOT NULL,
  user_id       VARCHAR(32),
  projectname   VARCHAR(255),
  comment       TEXT,
  toppath       VARCHAR(255),
  status        INT          NOT NULL DEFAULT 0,
  membercount   INT          NOT NULL DEFAULT 0,
  create_date   INT,
  create_time   INT,
  createuser_id VARCHAR(32),
  update_date   INT,
  update_time   INT,
  updateuser_id VARCHAR(32),
  PRIMARY KEY (project_id)
);

-- プロジェクトメンバーと権限
CREATE TABLE IF NOT EXISTS t_project_user (
  project_id         VARCHAR(32) NOT NULL,
  user_id            VARCHAR(32) NOT NULL,
  is_version         INT NOT NULL DEFAULT 0,
  is_versiondownload INT NOT NULL DEFAULT 0,
  is_folder          INT NOT NULL DEFAULT 0,
  is_folderdownload  INT NOT NULL DEFAULT 0,
  is_file            INT NOT NULL DEFAULT 0,
  is_upload          INT NOT NULL DEFAULT 0,
  is_download        INT NOT NULL DEFAULT 0,
  PRIMARY KEY (project_id, user_id)
);

-- バージョン
CREATE TABLE IF NOT EXISTS t_version (
  project_id    VARCHAR(32)  NOT NULL,
  version_id    VARCHAR(32)  NOT NULL,
  user_id       VARCHAR(32),
  versionname   VARCHAR(255),
  comment       TEXT,
  status        INT          NOT NULL DEFAULT 0,
  create_date   INT,
  create_time   INT,
  createuser_id VARCHAR(32),
  update_date   INT,
  update_time   INT,
  updateuser_id VARCHAR(32),
  PRIMARY KEY (project_id, version_id)
);

-- フォルダ
CREATE TABLE IF NOT EXISTS t_folder (
  project_id    VARCHAR(32)  NOT NULL,
  version_id    VARCHAR(32)  NOT NULL,
  folder_id     VARCHAR(32)  NOT NULL,
  user_id       VARCHAR(32),
  foldername    VARCHAR(255),
  comment       TEXT,
  status        INT          NOT NULL DEFAULT 0,
  create_date   INT,
  create_time   INT,
  createuser_id VARCHAR(32),
  update_date   INT,
  update_time   INT,
  updateuser_id VARCHAR(32),
  PRIMARY KEY (project_id, version_id, folder_id)
);

-- ファイル（history 0 が最新、1以上が過去の版）
CREATE TABLE IF NOT EXISTS t_file (
  project_id    VARCHAR(32)  NOT NULL,
  version_id    VARCHAR(32)  NOT NULL,
  folder_id     VARCHAR(32)  NOT NULL,
  file_id       VARCHAR(32)  NOT NULL,
  history       INT          NOT NULL DEFAULT 0,
  filename      VARCHAR(255),
  realfile      VARCHAR(255),
  savefile      VARCHAR(64)  NOT NULL DEFAULT '',
  filesize      BIGINT       NOT NULL DEFAULT 0,
  comment       TEXT,
  user_id       VARCHAR(32),
  statuscomment TEXT,
  deleteuser_id VARCHAR(32),
  status        INT          NOT NULL DEFAULT 0,
  create_date   INT,
  create_time   INT,
  createuser_id VARCHAR(32),
  update_date   INT,
  update_time   INT,
  updateuser_id VARCHAR(32),
  PRIMARY KEY (project_id, version_id, folder_id, file_id, history)
);

-- 初期管理者（パスワードは暗号化せずに保存：Login が admin だけ平文でも照合する）
INSERT IGNORE INTO t_user (user_id, username, userpassword, useradmin, create_date, create_time, update_date, update_time)
VALUES ('admin', 'システム管理者', 'admin', 9,
        DATE_FORMAT(NOW(), '%Y%m%d') + 0, DATE_FORMAT(NOW(), '%H%i%s') + 0,
        DATE_FORMAT(NOW(), '%Y%m%d') + 0, DATE_FORMAT(NOW(), '%H%i%s') + 0);
