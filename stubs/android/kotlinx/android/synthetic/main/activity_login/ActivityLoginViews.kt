// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_login (that
// compiler plugin ends with Kotlin 1.7): one property per view LoginActivity uses, each a
// findViewById of the id of that name.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cytetor.coworks.R

val Activity.email: EditText get() = findViewById(R.id.email)
val Activity.password: EditText get() = findViewById(R.id.password)
val Activity.email_sign_in_button: Button get() = findViewById(R.id.email_sign_in_button)
val Activity.login_progress: ProgressBar get() = findViewById(R.id.login_progress)
val Activity.login_app_name: TextView get() = findViewById(R.id.login_app_name)
val Activity.appLogo: ImageView get() = findViewById(R.id.appLogo)
val Activity.appMotto: TextView get() = findViewById(R.id.appMotto)
val Activity.background: ImageView get() = findViewById(R.id.background)
val Activity.cancelButton: Button get() = findViewById(R.id.cancelButton)
val Activity.email_2: EditText get() = findViewById(R.id.email_2)
val Activity.forgot_pass_link: TextView get() = findViewById(R.id.forgot_pass_link)
val Activity.reset_email_button: Button get() = findViewById(R.id.reset_email_button)
val Activity.login_form: View get() = findViewById(R.id.login_form)
val Activity.reset_form: View get() = findViewById(R.id.reset_form)
