/*
 * Holds one UX source, either a file path or an in-memory byte buffer, with its width, height,
 * encryption type, 3D and transparency flags, and creator metadata. Constructors set only the
 * source and type, or also size and flags; fields not passed stay at Java defaults (null or 0).
 * Getters return the stored references directly, and nothing checks that exactly one of path and
 * buffer is set.
 */
package com.obvelia.ux.unlock;

public class UXObject
{
	private String ux_Path;
	private byte[] ux_buffer;
	
	private int ux_width;
	private int ux_height;
	/**
	 * The shorter constructors default this to EncType.ENC_TPAD; the others take it from the
	 * caller.
	 */
	private EncType enc_type;
	/**
	 * Held as int, like the int results of DrawLockScreen.GetUXNeedOpenGL and
	 * GetUXSupportTransparent; 0 unless a full constructor or setter sets it.
	 */
	private int support3D;
	private int supportTransparent;
	
	private String ux_Creator;
	private String ux_CreateTime;
	
	
	/**
	 * Path-only form: size and flags stay 0 and the type defaults to ENC_TPAD.
	 */
	public UXObject(String uxPath)
	{
		ux_Path = uxPath;
		enc_type = EncType.ENC_TPAD;
	}
	
	public UXObject(String uxPath, EncType enc_type)
	{
		ux_Path = uxPath;
		this.enc_type = enc_type;
	}
	
	public UXObject(String uxPath, int width, int height, EncType enc_type, int support3D, int supportTransparent)
	{
		ux_Path = uxPath;
		ux_width = width ;
		ux_height = height;
		this.support3D = support3D ;
		this.supportTransparent = supportTransparent;
		this.enc_type = enc_type;
	}
	
	
	/**
	 * Stores the caller's array itself, so later writes to that array show through getUx_buffer.
	 */
	public UXObject(byte[] data)
	{
		this.ux_buffer = data;
		enc_type = EncType.ENC_TPAD;
	}
	
	public UXObject(byte[] data, EncType enc_type)
	{
		this.ux_buffer = data;
		this.enc_type = enc_type;
	}
	
	public UXObject(byte[] data, int width, int height, EncType enc_type, int support3D, int supportTransparent)
	{
		this.ux_buffer = data;
		this.ux_width = width;
		this.ux_height = height;
		this.support3D = support3D;
		this.supportTransparent = supportTransparent;
		this.enc_type = enc_type;
	}
	
	/**
	 * Returns the stored array, not a copy; null for path-based objects unless setUx_buffer was
	 * called.
	 */
	public byte[] getUx_buffer() {
		return ux_buffer;
	}

	public int getUx_width() {
		return ux_width;
	}
	
	public int getUx_height() {
		return ux_height;
	}
	
	public EncType getEnc_type() {
		return enc_type;
	}
	
	public int getSupport3D() {
		return support3D;
	}
	
	public int getSupportTransparent() {
		return supportTransparent;
	}
	
	/**
	 * Creator and create time start null, since no constructor sets them; only their setters do.
	 */
	public String getUx_Creator() {
		return ux_Creator;
	}
	
	public String getUx_CreateTime() {
		return ux_CreateTime;
	}
	
	/**
	 * null for buffer-based objects unless setUx_Path was called.
	 */
	public String getUx_Path() {
		return ux_Path;
	}

	public void setUx_Path(String ux_Path) {
		this.ux_Path = ux_Path;
	}

	public void setUx_buffer(byte[] ux_buffer) {
		this.ux_buffer = ux_buffer;
	}

	public void setUx_width(int ux_width) {
		this.ux_width = ux_width;
	}
	
	public void setUx_height(int ux_height) {
		this.ux_height = ux_height;
	}
	
	public void setEnc_type(EncType enc_type) {
		this.enc_type = enc_type;
	}
	
	public void setSupport3D(int support3d) {
		support3D = support3d;
	}
	
	public void setSupportTransparent(int supportTransparent) {
		this.supportTransparent = supportTransparent;
	}
	
	public void setUx_Creator(String ux_Creator) {
		this.ux_Creator = ux_Creator;
	}
	
	public void setUx_CreateTime(String ux_CreateTime) {
		this.ux_CreateTime = ux_CreateTime;
	}
}
