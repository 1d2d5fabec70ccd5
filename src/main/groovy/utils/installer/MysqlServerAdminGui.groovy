/*
 * Builds a Swing window whose ten buttons start or stop MySQL servers for five versions through
 * one MysqlUpgrade driven by a ShellExecutor. Each button passes its decimal version to the start
 * or stop method, then shows "Done". The constructor builds, packs and shows the window.
 */
package utils.installer

import groovy.swing.SwingBuilder

import java.awt.GridLayout

import javax.swing.JFrame
import javax.swing.JOptionPane

class MysqlServerAdminGui
{
	private final JFrame frame

	MysqlServerAdminGui()
	{
		def builder = new SwingBuilder()
		// This single instance is shared by every button closure.
		def mysql = new MysqlUpgrade(new ShellExecutor())

		frame = builder.frame(title:'Mysql Server Version Admin')
		{
			// With rows fixed at 4, GridLayout derives columns from the count: ten buttons give
			// ceil(10/4) = 3 columns.
			panel(layout:new GridLayout(4,2))
			{
				button(text:'Start mysql 4.0 service',
						actionPerformed:
						{
							safeRun {
								mysql.startMysqlServer(4.0)
								// done() is reached only when the call returns without throwing.
								done()
							}
						})
				button(text:'Stop mysql 4.0 service',
						actionPerformed:
							{
								safeRun {
									mysql.stopMysqlServer(4.0)
									done()
								}
							})
				button(text:'Start mysql 4.1 Server',
						actionPerformed:
						{
							safeRun {
								mysql.startMysqlServer(4.1)
								done()
							}
						})
				button(text:'Stop mysql 4.1 Server',
						actionPerformed:
						{
							safeRun {
								mysql.stopMysqlServer(4.1)
								done()
							}
						})
				button(text:'Start mysql5.0 Server',
						actionPerformed:
						{
							safeRun {
								mysql.startMysqlServer(5.0)
								done()
							}
						})
				button(text:'Stop mysql5.0 Server',
						actionPerformed:
						{
							safeRun {
								mysql.stopMysqlServer(5.0)
								done()
							}
						})
				button(text:'Start mysql5.1 Server',
						actionPerformed:
						{
							safeRun {
								mysql.startMysqlServer(5.1)
								done()
							}
						})
				button(text:'Stop mysql5.1 Server',
						actionPerformed:
						{
							safeRun {
								mysql.stopMysqlServer(5.1)
								done()
							}
						})
				button(text:'Start mysql 5.5 Server',
						actionPerformed:
						{
							safeRun {
								mysql.startMysqlServer(5.5)
								done()
							}
						})
				button(text:'Stop mysql 5.5 Server',
						actionPerformed:
						{
							safeRun {
								mysql.stopMysqlServer(5.5)
								done()
							}
						})
			}
		}

		frame.pack()
		frame.show()
	}

	static void main(String... args)
	{
		new MysqlServerAdminGui()
	}

	// Modal dialog over the frame.
	void done()
	{
		JOptionPane.showMessageDialog(this.frame, "Done")
	}

	// Any Throwable from the closure is reported in a dialog and printed, not rethrown.
	void safeRun(Closure c)
	{
		try
		{
			println('safeRun')
			c.run()
		}
		catch(Throwable ex)
		{
			JOptionPane.showMessageDialog(this.frame, "An error occurred\n"+ex.toString())
			println 'Exception running action'
			ex.printStackTrace()
		}
	}
}
