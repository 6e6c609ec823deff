/*
 * Shows a centered dialog saying that some runtime permissions are off, naming them with Chinese
 * labels, and offers to open the permission settings screen through XXPermissions. onCreate sizes
 * the window first and then fills the title and body from the constructor's permission list. The
 * same list is passed to the settings screen when the positive button is tapped, and either button
 * closes the dialog.
 */
package com.my.assembly.view

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.hjq.permissions.XXPermissions
import com.my.assembly.R

class PermissionDialog(context: Context, private val permissions: List<String>) :
    AppCompatDialog(context, R.style.MySimpleDialog), View.OnClickListener {

    /**
     * Wraps a single permission into a one-element list.
     */
    constructor(context: Context, permission: String) :
            this(context, listOf(permission))

    /**
     * The %s receives the joined labels; the title is formatted even when that string is empty.
     */
    private val titleTemp = "%s权限未开启"
    private val contentTemp = "请在手机的设置>权限管理中，允许忆书访问你的%s。"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        initWindow()
        initView()
    }

    private fun initWindow() {
        // Width is 80% of the screen width, so a 1080 px screen gives 864 px.
        window?.attributes?.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.CENTER
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        val btnNegative = findViewById<Button>(R.id.btn_negative)
        val btnPositive = findViewById<Button>(R.id.btn_positive)
        btnNegative!!.setOnClickListener(this)
        btnPositive!!.setOnClickListener(this)
        val permissionStr = getPermissionStr(permissions)
        tvTitle?.text = String.format(titleTemp, permissionStr)
        // The body falls back to a generic word when no known permission matched, but the title
        // does not.
        tvContent?.text = String.format(contentTemp, permissionStr.ifEmpty { "权限" })
    }


    /**
     * 获得权限的字符串描述，若多种类型，拼接起来（如：设备信息、存储）
     *
     * @param permissions Permission 权限
     * @return String 权限描述
     */
    private fun getPermissionStr(permissions:List<String>): String {
        // Returning an empty string here triggers the body fallback in initView.
        if(permissions.isEmpty()){
            return ""
        }
        val permissionStrList = ArrayList<String>()
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            permissionStrList.add("设备信息")
        }
        // Read and write storage share one label, so it is added only once even if both are
        // requested.
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
            || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            permissionStrList.add("存储")
        }
        if (permissions.contains(Manifest.permission.CAMERA)) {
            permissionStrList.add("摄像头")
        }
        if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            permissionStrList.add("麦克风")
        }
        val permissionStr = StringBuilder()
        // Labels follow the order of the checks above, not the input order; permissions not
        // checked above add no label. For example, CAMERA plus RECORD_AUDIO gives 摄像头、麦克风, with no
        // separator after the last label.
        permissionStrList.forEachIndexed { index, it ->
            permissionStr.append(it)
            if (index < permissionStrList.size - 1) {
                permissionStr.append("、")
            }
        }
        return permissionStr.toString()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_negative -> {
                dismiss()
            }
            R.id.btn_positive -> {
                // The whole list goes to the settings screen, and then the dialog is dismissed.
                XXPermissions.startPermissionActivity(context, permissions)
                dismiss()
            }
            else -> {}
        }
    }
}
