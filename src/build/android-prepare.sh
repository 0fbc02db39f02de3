#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (cwd = ${project.basedir}).
# 1) puts every unpacked AAR's classes.jar (+ libs/*.jar) on the class path by
#    exploding it into target/classes (main AARs) or target/test-classes (test AARs)
# 2) merges app res + apklib res + AAR res with aapt into target/android/resources.apk
#    and generates R.java for the app and every library package
# 3) writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml

# unzip every copied AAR/apklib into its own directory (target/aar/{main,test}/<name>/)
unpack_all() { # $1 = dir with *.aar / *.apklib, $2 = output root
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar "$1"/*.apklib; do
    [ -f "$f" ] || continue
    n=$(basename "$f"); n=${n%.*}
    unzip -qo "$f" -d "$2/$n"
  done
  return 0
}
unpack_all $T/android-deps/main $T/aar/main
unpack_all $T/android-deps/test $T/aar/test

explode() { # $1 = aar-unpack root, $2 = class output dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    # apklibs carry sources, not classes; their libs/ hold an old support-v4 that must not shadow 28.0.0
    [ -f "$d"classes.jar ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      # exit code 11 = nothing to extract (e.g. support-v4 28 is an umbrella AAR with an empty classes.jar)
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" || [ $? -eq 11 ]; fi
    done
  done
  rm -rf "$2/META-INF"   # only the AARs' MANIFEST.MF / proguard bits
  return 0
}
explode $T/aar/main $T/classes
explode $T/aar/test $T/test-classes

# android-all 15 made LinearLayout.hasDividerBeforeChildAt public; the indicator's override must follow
sed -i 's/private boolean hasDividerBeforeChildAt/public boolean hasDividerBeforeChildAt/' \
  $T/aar/main/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java

# the app reloads its timeline through setRefreshing(), which in PullToRefresh 2.1.1 only shows the header: let it run the refresh listener
sed -i 's/^\(\t*\)setState(State.MANUAL_REFRESHING, doScroll);/&\n\1if (null != mOnRefreshListener) mOnRefreshListener.onRefresh(this);/' \
  $T/aar/main/com.github.chrisbanes.pulltorefresh.library/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg_of $MANIFEST)

RES_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aar/main/*/; do
  [ -d "$d" ] || continue
  has_res=; [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && has_res=1
  [ -n "$has_res" ] && RES_ARGS+=(-S "${d}res")
  # an R class is needed for every library whose R.txt is non-empty (AGP does the same),
  # even if it ships no res/ of its own (its code may use its deps' resources via its own R)
  if [ -n "$has_res" ] || [ -s "${d}R.txt" ]; then
    p=$(pkg_of "${d}AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
PKGS+=(noman.weekcalendar)   # AndroidFunction imports noman.weekcalendar.R
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

mkdir -p $T/android $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r \
  -F $T/android/resources.apk \
  --extra-packages "$EXTRA"

mkdir -p $T/test-classes/com/android/tools
ABS=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ABS/$MANIFEST
android_resource_apk=$ABS/$T/android/resources.apk
android_custom_package=$APP_PKG
PROPS
