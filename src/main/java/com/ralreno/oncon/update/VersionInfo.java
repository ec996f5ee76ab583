/*
 * Carries one release's update metadata as strings (version, download address, date, forced and
 * rollback flags, description), plus public checksum and content fields, and compares dotted
 * version strings. The accessors only copy fields, and toString leaves out checksum and content.
 * Being Serializable, instances can be stored or passed whole.
 */
package com.ralreno.oncon.update;

import java.io.Serializable;

public class  VersionInfo implements Serializable{

    private String version; // 版本号
    private String updateUrl; // 升级地址
    private String versionDate;// 版本时间
    private String enforce;// 是否强制更新
    private String description; // 版本升级描述
    private String rollback;// 是否回滚
    // 更新文件的 SHA256 校验值
    public String checksum;
    // 版本更新内容
    public String content;

    public void setVersion(String apkversion) {
        this.version = apkversion;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
    
    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public void setEnforce(String enforce) {
        this.enforce = enforce;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getVersionDate() {
        return versionDate;
    }

    public String getEnforce() {
        return enforce;
    }
    
    public String getDescription() {
        return description;
    }
    
    
    public void setDescription(String description) {
        this.description = description;
    }

    
    
    public String getRollback() {
		return rollback;
	}
    
    public void setRollback(String rollback) {
		this.rollback = rollback;
	}

	/**
     * 判断 s2 表示的版本是否比 s1 新
     */
    public static boolean isVersionNewer(String s1, String s2) {
    	// Compares segment by segment as integers and returns at the first difference, so "1.9"
    	// against "1.10" gives true because 10 > 9. Equal versions reach the end and return false.
    	boolean isnewer = false;
		try {
			String[] ss1 = s1.split("\\.");
			String[] ss2 = s2.split("\\.");
			
			int len1 = ss1.length;
			int len2 = ss2.length;
			for (int i=0;i<len2;i++) {
				// Segments of s2 past the end of s1 are compared against zero, so "1.2" to "1.2.1"
				// is newer but "1.2" to "1.2.0" is not. Extra segments in s1 are never read.
				if (i>len1-1) {
					if (Integer.parseInt(ss2[i])>0) {
						return true;
					}
					continue;
				}
				int i1 = Integer.parseInt(ss1[i]);
				int i2 = Integer.parseInt(ss2[i]);
				if (i2>i1) {
					return true;
				}
				if (i2<i1) {
					return false;
				}
				
			}
		} catch (Exception e) {
			// A non-numeric segment or a null argument ends up here, so the method returns false.
			e.printStackTrace();
		}
		return isnewer;
	}

    @Override
    public String toString() {
        return "VersionInfo{" +
                "version='" + version + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                ", versionDate='" + versionDate + '\'' +
                ", description='" + description + '\'' +
                ", isEnforce='" + enforce + '\'' +
                ", is_rollback='" + rollback + '\'' +
                '}';
    }
}
