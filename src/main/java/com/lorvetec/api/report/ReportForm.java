/*
 * Wraps a native report object reached through the handle in self_ptr; each public method passes
 * that handle to a matching native method. The no-argument constructor creates the native object
 * and owns it. The two-argument constructor wraps an existing handle and destroys it only when
 * bFlag is true. Callers should call dispose() when done; finalize is a fallback that releases the
 * object the same way.
 */
package com.lorvetec.api.report;

/**
 * 报表本地库(JNI)封装类
 */
public class ReportForm {
    
    /******************************************************
	* JAVA调用C++
	*/
    /*
     * 生成查询条件
     */
    public boolean BuildSQL(String strJson){
        return ReportForm_BuildSQL(self_ptr, strJson);
    }
    public long    GetSQLSize(){
        return ReportForm_GetSQLSize(self_ptr);
    }
    public String  GetSQL(){
        return ReportForm_GetSQL(self_ptr);
    }
    
    /*
     * 生成统计报表数据
     */
    public boolean BuidTree(String strData){
        return ReportForm_BuidTree(self_ptr, strData);
    }
    public long    GetReportFormSize(){
        return ReportForm_GetReportFormSize(self_ptr);
    }
    public String  GetReportForm(){
        return ReportForm_GetReportForm(self_ptr);
    }
    public void    SortAndSranslateJson( String json){
        ReportForm_SortAndSranslateJson(self_ptr, json);
    }
    /*
     * 设置过滤条件
     */
    public void    SetFilter( String strFilter){
        ReportForm_SetFilter(self_ptr, strFilter);
    }
    
    /*
     * 设置统计指标
     */
    public void SetStatisticsZQ( String strFilter){
        ReportForm_SetStatisticsZQ(self_ptr, strFilter);
    }
    
    /******************************************************************************
    * 内部数据
    */
    protected long      self_ptr   = 0;
	/**
	 * Whether dispose frees the native object; it is true for objects made by the no-argument
	 * constructor.
	 */
	private boolean m_bDispose = true;	
	/**
	 * Set by the first dispose call, so later calls or finalization never destroy the handle
	 * twice.
	 */
	private boolean m_disposed = false;

	public long get_ptr(){return self_ptr;}

	public ReportForm(long ptrValue, boolean bFlag){
	    self_ptr = ptrValue;
		m_bDispose = bFlag;
	}

	public ReportForm(){
	    self_ptr = ReportForm_Create();
	}

	static  
	{  
		try  
		{  
            // ReportForm is loaded before ReportJNI. A load failure only prints a message, so the
            // class still initializes and the first native call throws UnsatisfiedLinkError.
            System.loadLibrary("ReportForm");
			System.loadLibrary("ReportJNI");
		}  
		catch (Throwable e)  
		{  
			System.out.println("The load problem");  
		}  
	}
	
	protected void finalize() throws Throwable {
		dispose(false);
	}
	
	public void dispose() {
		  dispose(true);
	}

	/**
	 * The disposing flag does not change the steps. A wrapped handle with bFlag false is only
	 * marked disposed and keeps its value.
	 */
	protected void dispose(boolean disposing) {
		  if (!this.m_disposed)
		  {
			  if (m_bDispose)
			  {
				  ReportForm_Destroy(this.self_ptr);
				  // After destroying, the handle is reset to 0, and any later call passes 0 to the
				  // native side.
				  self_ptr = 0;
			  }
			  
			  m_disposed = true;
		   }
	}
	
	private native long ReportForm_Create();
	private native void ReportForm_Destroy(long self_ptr);
	private native boolean ReportForm_BuildSQL(long self_ptr, String strJson);
	private native long  ReportForm_GetSQLSize(long self_ptr);
	private native String  ReportForm_GetSQL(long self_ptr);	
	private native boolean ReportForm_BuidTree(long self_ptr, String strData);
	private native long  ReportForm_GetReportFormSize(long self_ptr);
	private native String  ReportForm_GetReportForm(long self_ptr);
	private native void ReportForm_SortAndSranslateJson(long self_ptr,String json);
    private native void    ReportForm_SetFilter(long self_ptr, String strFilter);
    private native void ReportForm_SetStatisticsZQ(long self_ptr, String strFilter);
}
