// Stand-in for lib_base's membership (billing) check: nobody is a member. Only a test's own call of
// setMemberForTest makes the user one.
package com.torvato.lib_base.member

import android.content.Context
import android.widget.Toast
import androidx.annotation.VisibleForTesting

object MemberUtils {
    private var member = false

    @VisibleForTesting
    fun setMemberForTest(isMember: Boolean) {
        member = isMember
    }

    /** Runs [block] for a member; anyone else is told that [funcKey] needs a membership, and nothing opens. */
    fun checkFuncEnableV2(context: Context, funcKey: String, block: () -> Unit) {
        if (member) block() else Toast.makeText(context, "开通会员后可使用此功能", Toast.LENGTH_SHORT).show()
    }
}
