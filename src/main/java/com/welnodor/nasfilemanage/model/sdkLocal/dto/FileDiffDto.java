/*
 * Holds errno, a cursor string, a has_more flag and a list of FileDiffDetailDto entries, each
 * describing one path with its fs_id, size, md5, ctime, mtime, category and the integer flags
 * isdelete and isdir. Both the outer and the nested class define field-by-field equality, hashing
 * and text output. The outer versions delegate to the list, so two instances are equal only when
 * their entries are equal pairwise and in the same order.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.dto;

import java.util.List;

import lombok.Data;

@Data
public class FileDiffDto
{
	private Long errno;
	private String cursor;
	/**
	 * Boxed Boolean, so a caller testing it in an if must handle null; unboxing a null throws
	 * NullPointerException.
	 */
	private Boolean has_more;
	/**
	 * May be null or empty. equals and hashCode accept null here, and an empty list is not equal
	 * to null.
	 */
	private List<FileDiffDetailDto> file_diff;
	
	/**
	 * Static nested, so entries are created without an outer FileDiffDto instance. isdelete and
	 * isdir are Integer rather than Boolean, so code reading them compares numbers and must handle
	 * null.
	 */
	@Data
	public static class FileDiffDetailDto
	{
		private Integer category;
		private Long ctime;
		private Long fs_id;
		private Integer isdelete;
		private Integer isdir;
		private String md5;
		private Long mtime;
		private String path;
		private Long size;
		
		public Integer getCategory() 
		{
			return category;
		}
		
		public Long getCtime() 
		{
			return ctime;
		}
		
		public Long getFs_id() 
		{
			return fs_id;
		}
		
		public Integer getIsdelete() 
		{
			return isdelete;
		}
		
		public Integer getIsdir() 
		{
			return isdir;
		}
		
		public String getMd5() 
		{
			return md5;
		}
		
		public Long getMtime() 
		{
			return mtime;
		}
		
		public String getPath() 
		{
			return path;
		}
		
		public Long getSize() 
		{
			return size;
		}
		
		public void setCategory(Integer category) 
		{
			this.category = category;
		}
		
		public void setCtime(Long ctime) 
		{
			this.ctime = ctime;
		}
		
		public void setFs_id(Long fs_id) 
		{
			this.fs_id = fs_id;
		}
		
		public void setIsdelete(Integer isdelete) 
		{
			this.isdelete = isdelete;
		}
		
		public void setIsdir(Integer isdir) 
		{
			this.isdir = isdir;
		}
		
		public void setMd5(String md5) 
		{
			this.md5 = md5;
		}
		
		public void setMtime(Long mtime) 
		{
			this.mtime = mtime;
		}
		
		public void setPath(String path) 
		{
			this.path = path;
		}
		
		public void setSize(Long size) 
		{
			this.size = size;
		}
		
		/**
		 * Compares the seven numeric fields first and md5 and path last, stopping at the first
		 * difference; null and non-null never match, while two nulls do. This is what List.equals
		 * uses on file_diff, so it decides outer equality too.
		 */
		@Override
		public boolean equals(Object o) 
		{
			if (o == this) return true;
			if (!(o instanceof FileDiffDetailDto)) return false;
			final FileDiffDetailDto other = (FileDiffDetailDto) o;
			if (!other.canEqual(this)) return false;
			final Object this$category = this.getCategory();
			final Object other$category = other.getCategory();
			if (this$category == null ? other$category != null : !this$category.equals(other$category)) return false;
			final Object this$ctime = this.getCtime();
			final Object other$ctime = other.getCtime();
			if (this$ctime == null ? other$ctime != null : !this$ctime.equals(other$ctime)) return false;
			final Object this$fs_id = this.getFs_id();
			final Object other$fs_id = other.getFs_id();
			if (this$fs_id == null ? other$fs_id != null : !this$fs_id.equals(other$fs_id)) return false;
			final Object this$isdelete = this.getIsdelete();
			final Object other$isdelete = other.getIsdelete();
			if (this$isdelete == null ? other$isdelete != null : !this$isdelete.equals(other$isdelete)) return false;
			final Object this$isdir = this.getIsdir();
			final Object other$isdir = other.getIsdir();
			if (this$isdir == null ? other$isdir != null : !this$isdir.equals(other$isdir)) return false;
			final Object this$mtime = this.getMtime();
			final Object other$mtime = other.getMtime();
			if (this$mtime == null ? other$mtime != null : !this$mtime.equals(other$mtime)) return false;
			final Object this$size = this.getSize();
			final Object other$size = other.getSize();
			if (this$size == null ? other$size != null : !this$size.equals(other$size)) return false;
			final Object this$md5 = this.getMd5();
			final Object other$md5 = other.getMd5();
			if (this$md5 == null ? other$md5 != null : !this$md5.equals(other$md5)) return false;
			final Object this$path = this.getPath();
			final Object other$path = other.getPath();
			if (this$path == null ? other$path != null : !this$path.equals(other$path)) return false;
			return true;
		}
		
		/**
		 * Because equals asks the other side, a subclass that narrows this check stops a plain
		 * entry from claiming equality with it.
		 */
		protected boolean canEqual(final Object other) 
		{
			return other instanceof FileDiffDetailDto;
		}
		
		/**
		 * Uses the same field order as equals with multiplier 59 and 43 for null, so equal entries
		 * hash alike. Long fields contribute Long.hashCode, which folds the high 32 bits into the
		 * low ones; a size of 5 contributes 5.
		 */
		@Override
		public int hashCode() 
		{
			final int PRIME = 59;
			int result = 1;
			final Object $category = this.getCategory();
			result = result * PRIME + ($category == null ? 43 : $category.hashCode());
			final Object $ctime = this.getCtime();
			result = result * PRIME + ($ctime == null ? 43 : $ctime.hashCode());
			final Object $fs_id = this.getFs_id();
			result = result * PRIME + ($fs_id == null ? 43 : $fs_id.hashCode());
			final Object $isdelete = this.getIsdelete();
			result = result * PRIME + ($isdelete == null ? 43 : $isdelete.hashCode());
			final Object $isdir = this.getIsdir();
			result = result * PRIME + ($isdir == null ? 43 : $isdir.hashCode());
			final Object $mtime = this.getMtime();
			result = result * PRIME + ($mtime == null ? 43 : $mtime.hashCode());
			final Object $size = this.getSize();
			result = result * PRIME + ($size == null ? 43 : $size.hashCode());
			final Object $md5 = this.getMd5();
			result = result * PRIME + ($md5 == null ? 43 : $md5.hashCode());
			final Object $path = this.getPath();
			result = result * PRIME + ($path == null ? 43 : $path.hashCode());
			return result;
		}
		
		/**
		 * Prefixed with the outer class name. The outer toString calls this for each element when
		 * it prints file_diff.
		 */
		@Override
		public String toString() 
		{
			return "FileDiffDto.FileDiffDetailDto(category=" + this.getCategory() + ", ctime=" + this.getCtime() + ", fs_id=" + this.getFs_id() + ", isdelete=" + this.getIsdelete() + ", isdir=" + this.getIsdir() + ", md5=" + this.getMd5() + ", mtime=" + this.getMtime() + ", path=" + this.getPath() + ", size=" + this.getSize() + ")";
		}
	}
	
	public Long getErrno() 
	{
		return errno;
	}
	
	public String getCursor() 
	{
		return cursor;
	}
	
	public Boolean getHas_more() 
	{
		return has_more;
	}
	
	public List<FileDiffDetailDto> getFile_diff() 
	{
		return file_diff;
	}
	
	public void setErrno(Long errno) 
	{
		this.errno = errno;
	}
	
	public void setCursor(String cursor) 
	{
		this.cursor = cursor;
	}
	
	public void setHas_more(Boolean has_more) 
	{
		this.has_more = has_more;
	}
	
	public void setFile_diff(List<FileDiffDetailDto> file_diff) 
	{
		this.file_diff = file_diff;
	}
	
	/**
	 * Delegates the list comparison to List.equals, so the result depends on every entry's equals.
	 * Lists of different implementation classes still compare equal when their elements match in
	 * order.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o == this) return true;
		if (!(o instanceof FileDiffDto)) return false;
		final FileDiffDto other = (FileDiffDto) o;
		if (!other.canEqual(this)) return false;
		final Object this$errno = this.getErrno();
		final Object other$errno = other.getErrno();
		if (this$errno == null ? other$errno != null : !this$errno.equals(other$errno)) return false;
		final Object this$has_more = this.getHas_more();
		final Object other$has_more = other.getHas_more();
		if (this$has_more == null ? other$has_more != null : !this$has_more.equals(other$has_more)) return false;
		final Object this$cursor = this.getCursor();
		final Object other$cursor = other.getCursor();
		if (this$cursor == null ? other$cursor != null : !this$cursor.equals(other$cursor)) return false;
		final Object this$file_diff = this.getFile_diff();
		final Object other$file_diff = other.getFile_diff();
		if (this$file_diff == null ? other$file_diff != null : !this$file_diff.equals(other$file_diff)) return false;
		return true;
	}
	
	protected boolean canEqual(final Object other) 
	{
		return other instanceof FileDiffDto;
	}
	
	/**
	 * file_diff contributes List.hashCode, which is computed from every entry. Each call therefore
	 * walks the whole list, and changing an entry inside the list afterwards changes this hash.
	 */
	@Override
	public int hashCode() 
	{
		final int PRIME = 59;
		int result = 1;
		final Object $errno = this.getErrno();
		result = result * PRIME + ($errno == null ? 43 : $errno.hashCode());
		final Object $has_more = this.getHas_more();
		result = result * PRIME + ($has_more == null ? 43 : $has_more.hashCode());
		final Object $cursor = this.getCursor();
		result = result * PRIME + ($cursor == null ? 43 : $cursor.hashCode());
		final Object $file_diff = this.getFile_diff();
		result = result * PRIME + ($file_diff == null ? 43 : $file_diff.hashCode());
		return result;
	}
	
	/**
	 * Prints the whole list through its own toString, so the output grows with the number of
	 * entries.
	 */
	@Override
	public String toString() 
	{
		return "FileDiffDto(errno=" + this.getErrno() + ", cursor=" + this.getCursor() + ", has_more=" + this.getHas_more() + ", file_diff=" + this.getFile_diff() + ")";
	}
}
