package app.di

import android.content.Context
import app.bff.BFFService

/**
 * The calling app's information, read from the app's label and package name.
 */
fun createCallingAppInformation(context: Context): BFFService =
    BFFService(context.applicationInfo.loadLabel(context.packageManager).toString(), context.packageName)
